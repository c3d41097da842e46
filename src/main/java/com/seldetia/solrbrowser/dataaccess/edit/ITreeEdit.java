package com.seldetia.solrbrowser.dataaccess.edit;

import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;

import java.util.List;

import org.apache.solr.common.SolrDocument;

/**
 * <b>ITreeEdit</b>
 * <p>
 * provides functionality to modify tree nodes
 *
 */
public interface ITreeEdit extends ITree 
{
	/**
	 * Insert a new node into the tree under the node indicated by {@code parentAlias}
	 * @param parentAlias
	 * @param insertPosition the position to insert the new node in 
	 * 	(<b>NOTE:</b> 0 based indexing: so if I wanted to insert a new node as the new 
	 *  first node, then I would provide 0 as the index. If I wanted something as the {@code nth} node, 
	 *  the ({@code insertPosition}) will be ({@code n-1})
	 * @param nodeData - The object to insert into the tree indicated by ({@code parentAlias})
	 * @return A list containing the data that changed as way of this add, and how the data changed
	 */
	List<NodeItem> insertNode(String parentAlias, int insertPosition, ITreeNodeData nodeData);

	/**
	 * Delete the node indicated by the {@code childAlias}
	 * @param childAlias
	 * @return A list containing the data that changed as way of this delete, and how the data changed
	 */
	List<NodeItem> deleteNode(String childAlias);

	/**
	 * Get the root node of the tree 
	 * @return - the root node 
	 */
	ITreeNodeData getRootNode(String docId);
	
	/**
	 * Move a given node 1 index up or down 
	 * @param alias
	 * @param action the action to take with the given node
	 * @return
	 */
	List<NodeItem> moveNode(String alias, TreeMoveActions action);

	/**
	 * Move a collection of nodes to a target given node
	 * @param aliases
	 * @param action the action to take with the given nodes
	 * @param newParentAlias
	 * @return
	 */
	List<NodeItem> moveNodes(List<String> aliases, TreeMoveActions action, String newParentAlias);

	
	/**
	 * Update the item counter of a given node
	 * @param alias
	 * @param counter
	 */
	public void setItemCounter(String alias, int counter);
	
	/**
	 * Update all the items counters below a node by a given factor
	 * @param alias
	 * @param factor
	 * @param aliasChain
	 * @param res
	 * @return
	 */
	public List<NodeItem> changeAllItemCounts(String alias, int factor, String aliasChain,
			List<SolrDocument> res);
	
	/**
	 * Update all the items counters below a node by a given value
	 * @param alias
	 * @param changeValue
	 * @param aliasChain
	 * @return
	 */
	public List<NodeItem> changeAllItemCounts(String alias, int changeValue, String aliasChain);
	
	/**
	 * Set the authentication controller which limits the tree hierachy that can be changed.
	 * @param controller
	 */
	public void setAuthController(IAuthController controller);
	/**
	 * Returns the controller that limits which part of the tree may be changed.
	 */
	public IAuthController getAuthController();
	
	/**
	 * Set an alias as the 'rootNodeAlias'.  This overrides the default rootNodeAlias set
	 * in the Workspace configuration.
	 * @param rootNodeAlias
	 */
	public void setRootNodeAlias(String rootNodeAlias);
	
	/**
	 * Set an the default alias when calculating child node item count.  This is useful when you are
	 * displaying a page.  For example a Tile page may start located at '_AllItems' so you want all 
	 * child node item counts calculated in relation to this node.
	 * @param treeItemCounterBase
	 */
	public void setTreeItemCounterBase(String treeItemCounterBase);
	
}
