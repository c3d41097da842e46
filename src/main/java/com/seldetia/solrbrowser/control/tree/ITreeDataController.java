package com.seldetia.solrbrowser.control.tree;

import com.seldetia.solrbrowser.control.notes.INotesController;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.model.tree.ITreeNodeStatus.CheckedState;
import com.seldetia.solrbrowser.util.impl.ValueRef;

import java.util.List;
import java.util.Map;

/**
 * The Class TreeDataController.
 * <p/>
 *
 */
public interface ITreeDataController {

    /**
     * Returns value of url param
     * 
     * @param name
     *            the name
     * @return value
     */
    String getParam(String name);

    /**
     * Gets whether to show the root element in the tree or not.
     * 
     * @return whether to show the root element in the tree or not
     */
    boolean isHideRootNode();

    /**
     * Gets whether or not the number of child nodes is to be displayed for every parent node in the tree.
     * 
     * @return whether to display child node counts
     */
    boolean isShowHitCount();

    /**
     * Gets the currentNodeAlias
     *
     * @return the currentNodeAlias
     */
    String getCurrentNodeAlias();

    /**
     * Returns the children that are to be displayed of the parent node with the given alias, taking into account the desired minChildShowCount, and the <i>totalChildCount</i> of the
     * children.
     *
     * @param parentAlias
     *            the parent's node alias
     * @param childLevel
     *            the child level
     * @param allExpandedNodes
     *            if true, all of the parents nodes children will be displayed in the resulting list, regardless of how many children there actually are and instead of using the
     *            paging mechanism
     * @return the children
     */
    List<IStatefulTreeNode> getChildren(String parentAlias, int childLevel, boolean allExpandedNodes);

    /**
     * Returns the children that are to be displayed of the parent node with the given alias, taking into account the desired minChildShowCount, and the <i>totalChildCount</i> of the
     * children. <br>
     * NOTE: Use this method for tree nodes, not for documents.
     *
     * @param parentNodeData
     *            the parent data node
     * @param allExpandedNodes
     *            if true, all of the parents nodes children will be displayed in the resulting list, regardless of how many children there actually are and instead of using the
     *            paging mechanism
     * @return the children
     */
    default List<IStatefulTreeNode> getChildren(ITreeNodeData parentNodeData, boolean allExpandedNodes) {
        // The data node's level is passed as the child level unchanged; implementations of the
        // other overload decide how to interpret it.
        return getChildren(parentNodeData.getAlias(), parentNodeData.getLevel(), allExpandedNodes);
    }

    /**
     * Gets the node or document with the given alias.
     *
     * @param alias
     *            the alias
     * @param fromCache
     *            if true, the node data selected from cache if possible.
     * @return the the node or document
     */
    IStatefulTreeNode getNode(String alias, boolean fromCache);

    /**
     * Gets the parents of the node with the given alias, sorted by level.
     * 
     * @param alias
     *            the node alias
     * @return the the list of parents sorted by level of the node, from the root parent downwards to the alias of the given node
     */
    List<ITreeNodeData> getParents(String alias);

    /**
     * Gets all the parent nodes of the document with the specified alias, sorted by level up to the given level. <br>
     * This list will contain only one node per level.<br>
     * The resulting parent nodes are used to preselect SOLR facets.
     * 
     * @param docAlias
     *            the doc alias
     * @return the parent nodes
     */
    List<ITreeNodeData> getParentsOfDocId(String docAlias);

    /**
     * Expands the Node with the given alias.
     * 
     * @param alias
     *            the alias
     */
    void expand(String alias);

    /**
     * Expands all parent nodes (excluding the actual node), so that a document with the given alias becomes visible in the tree.
     * 
     * @param alias
     *            the alias of the document
     */
    void expandAliasChain(String alias);

    /**
     * Collapses the Node with the given alias.
     *
     * @param alias
     *            the alias
     */
    void collapse(String alias);

    /**
     * Gets the expanded nodes string.
     * 
     * @return the expanded nodes string
     */
    String getExpandedNodesString();

    /**
     * Sets the expanded nodes string. This string will expand all given nodes but nothing else. In order to access the tree data, the tree must be first expanded with
     * method update(alias).
     * 
     * @param expandedNodes
     *            the new expanded nodes string
     */
    void setExpandedNodesString(String expandedNodes);

    /**
     * Checks the current doc alias.
     */
    void checkCurrentDoc();

    /**
     * Check.
     *
     * @param alias
     *            the alias
     */
    void check(String alias);

    /**
     * Uncheck.
     *
     * @param alias
     *            the alias
     */
    void uncheck(String alias);

    /**
     * uncheck the first checked parent node. DON'T check any children. This is used in the checkbox tree view to determine correctly a statistical pie diagram.
     * 
     * @param parentAlias
     *            reference to the node alias
     */
    void uncheckWithoutChildren(ValueRef<String> parentAlias);

    /**
     * Toggle the CheckedState.
     *
     * @param alias
     *            the alias
     */
    void toggleCheckedState(String alias);

    /**
     * Gets a map of all parents and it's CheckedStates for a specific node.
     *
     * @param alias
     *            the alias of the node you want to now all parents and states from
     * @return the states
     */
    Map<String, CheckedState> getCheckedStatesForNodeAndParents(String alias);

    /**
     * Returns the filter query to be used in the document search.
     * 
     * @return the filter query
     */
    String getNodeFilterQuery();

    /**
     * Resets the CheckedStates variables.
     */
    void resetCheckedStates();

    /**
     * Updates/refreshes the document tree due to user interaction.
     */
    void update();

    /**
     * True, if tree is supposed to display those nodes of a tree only, which have documents that relate to the current document view / rendered document.
     *
     * @return true, if relevant nodes are displayed only
     */
    boolean isViewParamDriven();

    /**
     * Get the SHIQueryEnhancer needed for document queries (tree driven).
     * <p>
     * If tree is driven by current doc alias, query changes when different document is selected, even if it is in the same aliasChain.
     * </p>
     *
     * @return the filterQueryEnhancer
     */
    ISHIQueryEnhancer getFilterQueryEnhancer();

    /**
     * @return the value of parameter with the method name
     */
    String getParamMethodName();

    /**
     * @return the Value of parameter given
     */
    String getParamNodeID();

    /**
     * @return true or false
     */
    String getParamPreventExpand();

    /**
     * @param notesController
     *            the notesController to set
     */
    void setNotesController(INotesController notesController);

    /**
     * Gets the notes controller.
     * 
     * @return the notesController
     */
    INotesController getNotesController();

    /**
     * Get all Notes in the tree, that ha an alias specified
     * 
     * @return all Notes with aliases
     */
    List<String> getNotesWithAlias();

    /**
     * Get all Notes in the tree, that have a docId specified
     * 
     * @return all NOtes with docIds
     */
    List<String> getNotesWithDocId();

    /**
     * Get all Notes in the tree, that have an id specified
     * 
     * @return all Notes with an id
     */
    List<String> getNotesWithId();

    /**
     * Indicates whether all nodes and documents are delivered with one fetch from storage.
     *
     * @return true, if is compact tree
     */
    boolean isCompactTree();

    /**
     * Return all visible Nodes of an expanded Node.
     *
     * @return the all visible nodes
     */
    List<IStatefulTreeNode> getAllVisibleNodes();

    /**
     * Checks whether the total number of children of the node with the given alias NOT only those ones which are expanded in the view, is more than the <i>maxRenderedChildren</i> property.
     *
     * @param startNode
     *            the start node
     * @return whether this is the case for the given node or not
     */
    boolean isTotalChildCountInExcess(IStatefulTreeNode startNode);

    /**
     * Gets the current node.
     * 
     * @param fromCache
     *            if the node data should be taken from the cache, if possible
     * @return the node
     */
    IStatefulTreeNode getCurrentNode(boolean fromCache);

    /**
     * Set treeID
     *
     * @param treeID
     *            as string
     */
    void setTreeID(String treeID);

    /**
     * Return treeID
     * 
     * @return the treeID
     */
    String getTreeID();

    /**
     * Get all documents for the given parent nodeAlias.
     *
     * @param nodeAlias
     *            - the given alias of the parent node
     * @return All ITreeNodeData's with type document.
     */
    List<ITreeNodeData> getAllSubDocuments(String nodeAlias);

    /**
     * is the given Node root?
     * 
     * @param node
     *            - the given node
     * @return true if parent is root
     */
    boolean getIsRoot(IStatefulTreeNode node);

    /**
     * Expand all nodes of this node branch.
     *
     * @param alias
     *            - the node alias
     */
    void expandBranch(String alias);
}
