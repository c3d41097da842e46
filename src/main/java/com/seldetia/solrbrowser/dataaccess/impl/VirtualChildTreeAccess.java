/*
 * Wraps another tree and adds a virtual child in front of the children of each node that has a
 * document and at least one real child, so that node's own document can be opened as a leaf. The
 * virtual child's alias is the parent's alias with a configured prefix in front. Calls with such
 * an alias are answered by stripping the prefix, asking the wrapped tree for the real node and
 * rebuilding the virtual copy. Other calls are passed through unchanged. The title and prefix come
 * from configuration under the given property prefix.
 */
package com.seldetia.solrbrowser.dataaccess.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.model.tree.impl.TreeNodeData;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.client.solrj.SolrQuery;

public class VirtualChildTreeAccess implements ITree {
    private ITree actualTreeAccess = null;
    /**
     * Any alias that starts with this prefix is treated as the alias of a virtual document child.
     */
    private String docChildAliasPrefix = null;
    /**
     * When true the virtual child shows the parent's title, otherwise it shows docChildTitle.
     */
    private boolean isRenderDocChildTitleAsParent = false;
    private String docChildTitle = null;
    
    public VirtualChildTreeAccess(ITree actualTreeAccess, IConfigurationServiceProvider config, String propertyPrefix) {
        this.actualTreeAccess = actualTreeAccess;
        
        // Each key is propertyPrefix followed by a fixed name, so a prefix TREE_ reads
        // TREE_DOC_CHILD_TITLE. The defaults apply when a key is absent.
        this.docChildTitle = config.getString(propertyPrefix + "DOC_CHILD_TITLE", "Dokument");
        this.docChildAliasPrefix = config.getString(propertyPrefix + "DOC_CHILD_ALIAS_PREFIX", "¥");
        this.isRenderDocChildTitleAsParent = config.getBoolean(propertyPrefix + "RENDER_DOC_CHILD_TITLE_AS_PARENT", false);
    }
    
    @Override
    public List<ITreeNodeData> getChildrenOf(String alias, int level) {
        // Virtual children are leaves, so they never have children. alias must not be null, since
        // startsWith is called on it.
        if (alias.startsWith(docChildAliasPrefix)) {
            return new ArrayList<ITreeNodeData>(0);
        }
        
        List<ITreeNodeData> children = actualTreeAccess.getChildrenOf(alias, level);
        // A node with a document but no real children gets no virtual child, because an empty list
        // is returned untouched.
        children = addDocChildIfNecessary(alias, children);
        
        return children;
    }
    
    @Override
    public ITreeNodeData getNode(String alias) {
        if (StringUtil.isNullOrEmpty(alias)) {
            return null;
        }

        if (!alias.startsWith(docChildAliasPrefix)) {
            return actualTreeAccess.getNode(alias);
        } else {
            // With prefix P and alias PX, this looks up node X and returns its virtual copy. It
            // returns null if X is unknown or has no document.
            ITreeNodeData parent = actualTreeAccess.getNode(alias.substring(docChildAliasPrefix.length()));
            if (parent == null) {
                return null;
            } else {
                return getDocChild(parent);
            }
        }
    }

    @Override
    public ITreeNodeData getFirstNodeWithDoc(String docId) {
        return actualTreeAccess.getFirstNodeWithDoc(docId);
    }

    @Override
    public ITreeNodeData getRootNode() {
        return actualTreeAccess.getRootNode();
    }
    @Override
    public List<ITreeNodeData> getAllSubDocuments(String parentAlias) {
        // For a virtual alias, the sub-documents are just that single document, given as an empty
        // or one-element list.
        if ((parentAlias != null) && parentAlias.startsWith(docChildAliasPrefix)) {
            ITreeNodeData singleDoc = getSingleDocument(parentAlias);
            if (singleDoc == null) {
                return new ArrayList<ITreeNodeData>(0);
            } else {
                List<ITreeNodeData> list = new ArrayList<ITreeNodeData>(1);
                list.add(singleDoc);
                return list;
            }
        } else {
            return actualTreeAccess.getAllSubDocuments(parentAlias);
        }
    }

    @Override
    public List<ITreeNodeData> getAllSubDocuments(String parentAlias,
            String currentSrc) {
        // currentSrc is ignored.
        return getAllSubDocuments(parentAlias);
    }

    @Override
    public ITreeNodeData getSingleDocument(String alias) {
        // getNode already returns either null or the node, so both branches just pass its result
        // on.
        if ((alias != null) && alias.startsWith(docChildAliasPrefix)) {
            ITreeNodeData node = getNode(alias);
            
            if (node == null) {
                return null;
            } else {
                return node;
            }
        } else {
            return actualTreeAccess.getSingleDocument(alias);
        }
    }
    
    @Override
    public List<String> getParentAliasses(String alias) {
        // Builds the parents of a virtual child: the real node it copies comes first, followed by
        // that node's own parents. The wrapped list is copied before the insert so it is not
        // changed, and a null list becomes a list holding only the real node.
        if ((alias != null) && alias.startsWith(docChildAliasPrefix)) {
            String parent = alias.substring(docChildAliasPrefix.length());
            List<String> parents = actualTreeAccess.getParentAliasses(parent);
            if (parents == null) {
                parents = new ArrayList<String>(1);
            } else {
                parents = new ArrayList<String>(parents);
            }
            
            parents.add(0, parent);
            
            return parents;
        } else {
            return actualTreeAccess.getParentAliasses(alias);
        }
    }
    
    @Override
    public List<String> getDirectChildAliasses(String alias) {
        // Unknown aliases give null rather than an empty list.
        ITreeNodeData parent = actualTreeAccess.getNode(alias);
        if (parent == null) {
            return null;
        }
        
        List<String> childAliasses = actualTreeAccess.getDirectChildAliasses(alias);
        
        // The virtual alias goes first in a copy of the list, matching the order getChildrenOf
        // uses for nodes.
        if (hasDocChild(parent)) {
            childAliasses = new ArrayList<String>(childAliasses);
            childAliasses.add(0, docChildAliasPrefix+alias);
        }
        
        return childAliasses;
    }
    
    private List<ITreeNodeData> addDocChildIfNecessary(String parentAlias, List<ITreeNodeData> children) {
        // Empty or null child lists are returned as they are, so leaves get no virtual child.
        if ((children == null) || (children.size() == 0)) {
            return children;
        }
        
        // parentAlias is never a virtual alias here, because getChildrenOf returns early for
        // those.
        ITreeNodeData parent = actualTreeAccess.getNode(parentAlias);
        ITreeNodeData docChild = getDocChild(parent);
        
        if (docChild != null) {
            List<ITreeNodeData> modifiedList = new ArrayList<ITreeNodeData>(children);
            modifiedList.add(0, docChild);
            children = modifiedList;
        }
        
        return children;
    }
    
    private ITreeNodeData getDocChild(ITreeNodeData parent) {
        if (parent == null) {
            return null;
        } else if (StringUtil.isNullOrEmpty(parent.getDocID())) {
            return null;
        } else {
            // Parent alias X with alias chain R/X gives virtual alias PX and alias chain R/X/PX.
            // The other fields are copied from the parent, so the child points to the same
            // document and anchor.
            final String docChildAlias = docChildAliasPrefix+parent.getAlias();
            final TreeNodeData docChild = new TreeNodeData(
                    parent.getAliasChain() + "/" + docChildAlias,
                            parent.getTitle(),
                            parent.getDocID(),
                            parent.getAnchor(),
                            parent.getType(),
                            parent.getCode(),
                            parent.getSeoUrl(),
                            parent.getImgo(),
                            parent.getImgc(),
                            false,
                            parent.isDemo(),
                            parent.getItemCounter(),
                            parent.getDocIndex()
                    );
            // The constructor already received the parent title; this sets the title again
            // according to the configured choice.
            if (this.isRenderDocChildTitleAsParent) {
                docChild.setTitle(parent.getTitle());
            } else {
                docChild.setTitle(this.docChildTitle);
            }
            
            return docChild;
        }
    }
    
    private boolean hasDocChild(ITreeNodeData node) {
        if (node == null) {
            return false;
        } else if (StringUtil.isNullOrEmpty(node.getDocID())) {
            return false;
        } else {
        
            //docChild is only added if there is at least one true child node
            List<ITreeNodeData> children = actualTreeAccess.getChildrenOf(node.getAlias(), node.getLevel());
            // Mirrors addDocChildIfNecessary: a document node only gets a virtual child when the
            // wrapped tree returns at least one child for it at its own level.
            if ((children != null) && (children.size() >= 1)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The alias is passed to the wrapped tree as it is, with no prefix stripping.
     */
    @Override
    public List<ITreeNodeData> getParents(String childAlias) {
        return actualTreeAccess.getParents(childAlias);
    }

    @Override
    public List<ITreeNodeData> getAllDocsForAlias(String alias) {
        if (StringUtil.isNullOrEmpty(alias)) {
            return null;
        }

        if (!alias.startsWith(docChildAliasPrefix)) {
            return actualTreeAccess.getAllDocsForAlias(alias);
        } else {
            // For a virtual alias, each document found for the real alias is replaced in the
            // returned list itself by its virtual copy. Entries whose doc ID is null or empty
            // become null.
            List<ITreeNodeData> docs = actualTreeAccess.getAllDocsForAlias(alias.substring(docChildAliasPrefix.length()));
            if (docs == null) {
                return null;
            }
            
            for (int i = 0; i < docs.size(); i++) {
                docs.set(i, getDocChild(docs.get(i)));
            }

            return docs;
        }
    }

    @Override
    public ITreeNodeData getNodeByAliasDocIdAnchorDocType(String alias, String docId, String anchor, String docType) {
        if (StringUtil.isNullOrEmpty(alias)) {
            return null;
        }

        // The virtual branch strips the prefix and turns the match into its virtual copy, passing
        // docId, anchor and docType on as given.
        if (alias.startsWith(docChildAliasPrefix) && !StringUtil.isNullOrEmpty(alias)) {
            ITreeNodeData node = actualTreeAccess.getNodeByAliasDocIdAnchorDocType(
                    alias.substring(docChildAliasPrefix.length()), docId, anchor, docType);
            if (node == null) {
                return null;
            } else {
                return getDocChild(node);
            }
        } else {
            return actualTreeAccess.getNodeByAliasDocIdAnchorDocType(alias, docId, anchor, docType);
        }
    }
    

    

    @Override
    public List<String> getMounts() {
        throw new NullPointerException("not implemented for " + this.getClass().getName());
    }
    @Override
    public void setMounts(List<String> mounts) {
        throw new NullPointerException("not implemented for " + this.getClass().getName());
    }
    /**
     * Document navigation and the type queries go to the wrapped tree and know nothing of virtual
     * children.
     */
    @Override
    public String[] getNextDoc(final String alias) {
        return actualTreeAccess.getNextDoc(alias);
    }
    @Override
    public String[] getPrevDoc(final String alias) {
        return actualTreeAccess.getPrevDoc(alias);
    }
    @Override
    public List<ITreeNodeData> getNodesByType(String type) {
        return actualTreeAccess.getNodesByType(type);
    }
    @Override
    public List<ITreeNodeData> getNodesByType(String type, User user) {
        return actualTreeAccess.getNodesByType(type, user);
    }
    @Override
    public List<ITreeNodeData> getNodesByTypeList(List<String> types, User user, String parentAlias){
        return actualTreeAccess.getNodesByTypeList(types, user, parentAlias);
    }
    @Override
    public List<ITreeNodeData> getNodeWithParentsAndChildren(String aliasChain){
    	throw new NotImplementedException();
    }
	@Override
	public List<ITreeNodeData> getNodesByType(String type, User user, String shards) {
		return null;
	}
	@Override
	public List<ITreeNodeData> getNodesByQuery(SHIQuery query) {
		return null;
	}
	@Override
	public SHIQuery createQuery(String query, String[] filterQueries,
			String[] fields, String[] facetFields, String facetPrefix,
			int rows, int start, SolrQuery.SortClause[] sortClauses, String shards) {
		return null;
	}
	@Override
	public SHIQueryResults search(SHIQuery query) {
		return null;
	}
}
