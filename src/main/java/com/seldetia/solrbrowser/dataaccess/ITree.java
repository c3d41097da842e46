/*
 * Read contract for a document tree whose nodes are addressed by ids and aliases. It fetches the
 * root, single nodes, children down to a given level, parents, documents under a node, nodes by
 * type (optionally per user and sorted) and nodes matching a query. It also lists and sets the
 * mounts and offers a query builder plus search over the same data. Within this interface only
 * getTotalChildCount has a body; init is inherited from the parent data access contract.
 */
package com.seldetia.solrbrowser.dataaccess;

import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;

public interface ITree extends IDataAccess {
    
    public ITreeNodeData getRootNode();
    /**
     * The id is a id as it is used to identify the node in the users mind.
     * @param id
     * @return
     */
    public ITreeNodeData getNode(String id);

    public List<ITreeNodeData> getChildrenOf(String id,int level);
    
    /**
     * The default returns -1 rather than a real count, so it says nothing about how many children
     * exist; implementations that can count children override it.
     */
    public default int getTotalChildCount(String id){
    	return -1;
    }
    
    public List<ITreeNodeData> getParents(String id);
    
    public ITreeNodeData getFirstNodeWithDoc(String docId);
    @Deprecated
    public ITreeNodeData getSingleDocument(String id);
    public List<ITreeNodeData> getAllSubDocuments(String id);
    public List<ITreeNodeData> getAllSubDocuments(String docId, String anchor);
    public List<ITreeNodeData> getAllDocsForAlias(String alias);
    
    public ITreeNodeData getNodeByAliasDocIdAnchorDocType(String alias, String docId, String anchor,
            String doctype);
    
    public List<String> getParentAliasses(String alias);
    public List<String> getDirectChildAliasses(String alias);
    public List<String> getMounts();
    public void setMounts(List<String> mounts);
    public String[] getNextDoc(String alias);
    public String[] getPrevDoc(String alias);

    public List<ITreeNodeData> getNodesByType(String type);
    public List<ITreeNodeData> getNodesByType(String type, User user);
    public List<ITreeNodeData> getNodesByTypeList(List<String> doctypes, User user, String sortField);
    public List<ITreeNodeData> getNodesByType(String type, User user, String sortField);
    public List<ITreeNodeData> getNodeWithParentsAndChildren(String alias);
    public List<ITreeNodeData> getNodesByQuery(SHIQuery query);
    
    /**
     * Builds a query from its parts: offset and limit page the hits, sort takes SolrJ sort
     * clauses, and defType names the Solr query parser to use.
     */
    public SHIQuery createQuery(String query, String[] filters, String[] facets, String[] mlts,
    		String group, int offset, int limit, SolrQuery.SortClause[] sort, String defType);

    public SHIQueryResults search(SHIQuery query);
}
