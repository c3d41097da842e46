package com.seldetia.solrbrowser.dataaccess.tree;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.IModelFacadeWrite;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.model.tree.impl.TreeNodeData;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;

/**
 * Implementation for a {@link ITreeNodeDataProvider}-Implementation which delivers information about the number of
 * children below the current tree node.
 */
public class HasChildrenNodeDataProvider extends Controller implements ITreeNodeDataProvider {

    protected static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(HasChildrenNodeDataProvider.class);
    
    /**
     * Flag which indicates that one document can result in more than one item
     */
    protected boolean multiDocsPerItem;

    /**
     * Field which stores the information how many items are stored for one document. This is only used if
     * {@link #multiDocsPerItem} is <code>true</code>
     */
    protected String fldDocCounter;

    /**
     * Flag which indicates wether level facets should be generated for all items (= documents) or only for child
     * documents (= one level below the current tree level).
     */
    protected boolean skipSubEntriesOnDocLevel;

    /**
     * Field where the document ID is stored for each document
     */
    protected String fldSrc;

    /**
     * Base field name for the level columns in the Solr document. The level number is appended to it.
     */
    protected String fldLevelX;

    /**
     * Flag which indicates whether empty nodes should be filtered.
     */
    protected boolean skipEmptyNodes;

    /**
     * Name of the field which represents the alias field
     */
    protected String fldAlias;

    /**
     * Name of the item counter field which is used for the sort of the document-/treenode-level.
     */
    protected String fldItemCounter;

    /**
     * If this flag is set to <code>true</code> no query is made here for filling the node. If this is set to false
     * then the data is set based on queries.
     */
    protected boolean useHasChildrenField;

    /**
     * Flag which indicates whether facet data should be used for determining whether a node has children.
     */
    protected boolean useFacetForChildrenResolving;

    protected ITree treeAccess;

    /**
     * @param modelFacade
     *            the model facade to be used for accessing configuration
     * @param treeAccess
     *            the access to the tree structure data
     */
    public HasChildrenNodeDataProvider(IModelFacadeRead modelFacade, ITree treeAccess) {
        // The constructor calls init(), an overridable method, so a subclass's own field
        // initialisers have not run yet when init() executes.
        this.modelFacade = (IModelFacadeWrite) modelFacade;
        this.treeAccess = treeAccess;
        init();
    }

    /**
     * Initialize the configuration
     */
    protected void init() {
        fldAlias = getConfiguration()
                .getStringEntry(getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_ALIAS);
        fldSrc = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_SRC);
        fldDocCounter = getConfiguration().getStringEntry(getPropertyPrefix(),
                PropertieEntry.TREEACCESS_SOLR_FIELD_DOCCOUNTER);
        fldItemCounter = getConfiguration().getStringEntry(getPropertyPrefix(),
                PropertieEntry.TREEACCESS_SOLR_FIELD_ITEMCOUNTER);
        fldLevelX = getConfiguration()
                .getStringEntry(getPropertyPrefix(), PropertieEntry.TREEACCESS_SOLR_FIELD_LEVELX);
        multiDocsPerItem = getConfiguration().getBooleanEntry(getPropertyPrefix(),
                PropertieEntry.TREEACCESS_MULTIDOCSPERITEM);
        skipEmptyNodes = getConfiguration().getBooleanEntry(getPropertyPrefix(),
                PropertieEntry.TREEACCESS_SKIPEMPTYNODES);
        skipSubEntriesOnDocLevel = getConfiguration().getBooleanEntry(getPropertyPrefix(),
                PropertieEntry.TREEACCESS_SKIPSUBENTRIESONDOCLEVEL);
        useHasChildrenField = getConfiguration().getBooleanEntry(getPropertyPrefix(),
                PropertieEntry.TREEACCESS_USE_HASCHILDREN);
        useFacetForChildrenResolving = getConfiguration().getBooleanEntry(getPropertyPrefix(),
                PropertieEntry.TREEACCESS_USE_FACET_FOR_CHILDRENRESOLVING);
    }

    /**
     * Retrieves the information whether every node of the passed list has children. The nodes in the list are all on
     * the same level of the tree.
     * 
     * @param nodes
     *            the nodes to be examined
     * @param level
     *            the level of the tree
     * @param parentAlias
     *            the alias for the parent
     * @param parentDocId
     *            the id of the document representing the parent, may be <code>null</code>
     */
    @Override
    public void addDataToNodes(List<ITreeNodeData> nodes, int level, String parentAlias, String parentDocId) {
        // A query is made only when facets are enabled and the hasChildren field is not used.
        // Otherwise the nodes are left unchanged.
        if (useFacetForChildrenResolving && !useHasChildrenField) {

            SHIQuery query = buildQuery(nodes, parentAlias, parentDocId, level);
            SHIQueryResults response = treeAccess.search(query);

            // A null search result leaves the nodes unchanged, and no warning is logged on this
            // path.
            if (response != null) {
                processResponse(response, nodes, level);
            }
        }
    }

    /**
     * Builds the query for the request. Can be overwritten if more information are needed.
     * @param nodes The nodes which are matching the filter
     * @param parentAlias the parent alias
     * @param parentDocId the id of the corresponding document (from which level we want to build the facets)
     * @param currentLevel the current level to add the facets
     * @return The build query
     */
    protected SHIQuery buildQuery(List<ITreeNodeData> nodes, String parentAlias,
            String parentDocId,
            int currentLevel) {
        List<String> fqs = new ArrayList<String>();
        // When one document yields several items, only the entry with counter 0 is kept, so each
        // document is counted once per facet.
        if (multiDocsPerItem) {
            fqs.add(fldDocCounter + ":0");
        }
        if (skipSubEntriesOnDocLevel) {
            // Excludes the parent document itself, so it does not count as its own child.
            if (!StringUtil.isNullOrEmpty(parentDocId)) {
                fqs.add("NOT " + fldSrc + ":\""
                        + parentDocId + "\"");
            }
            StringBuilder addQuery = new StringBuilder();
            for (ITreeNodeData node : nodes) {
                if (addQuery.length() > 0) {
                    addQuery.append(" OR ");
                }
                // Each node matches entries one level down carrying its alias. If the node has its
                // own document, that document is excluded, e.g. level 2 with alias "a" and doc
                // "d1" gives (levelX3:a AND NOT src:d1).
                if (StringUtil.isNullOrEmpty(node.getDocID())) {
                    addQuery.append("(" + fldLevelX + (currentLevel + 1) + ":\"" + node.getAlias() + "\")");
                } else {
                    addQuery.append("(" + fldLevelX + (currentLevel + 1) + ":\"" + node.getAlias() + "\" AND NOT "
                            + fldSrc + ":\"" + node.getDocID() + "\")");
                }
            }
            // With an empty node list the builder stays empty and no clause is added.
            if (addQuery.length() > 1) {
                fqs.add(addQuery.toString());
            }
        } else {
            // Without doc-level skipping, the query takes all entries under the parent alias that
            // have any value one level deeper.
            fqs.add(fldLevelX + currentLevel + ":\"" + parentAlias + "\"");
            fqs.add(fldLevelX + (currentLevel + 1) + ":*");
        }

        if (skipEmptyNodes) {
            // The plain level field holds an entry's depth, so this leaves out the next level's own
            // entries and only documents below them count (see the count > 0 in processResponse).
            fqs.add(fldSrc + ":* AND -" + fldLevelX + ":" + (currentLevel + 1));
        }
        
        // apply global filter query for tree
        String docTypeFilter = getConfiguration().getStringEntry(getPropertyPrefix(),
                PropertieEntry.TREE_ALLOWED_DOCS_FILTER);
        if (StringUtils.isNotBlank(docTypeFilter)) {
            fqs.add(docTypeFilter);
        }

        // rows=0: only the facet over the next level is needed, not the documents themselves.
        SHIQuery query = treeAccess.createQuery("*:*", fqs.toArray(new String[]{}), new String[]{fldAlias},
                new String[]{fldLevelX + (currentLevel + 1)}, null, 0, 0,
                new SolrQuery.SortClause[]{new SolrQuery.SortClause(fldItemCounter, SolrQuery.ORDER.asc)}, null);
        return query;
    }

    /**
     * Method to read out the response object to add the data to the nodes.
     * 
     * @param response the response to read out
     * @param nodes the nodes this response reffers to
     * @param currentLevel the current level which was queried for
     */
    protected void processResponse(SHIQueryResults response, List<ITreeNodeData> nodes, int currentLevel) {

        if (response == null) {
            LOGGER.warn("did not get response for child facet query");
            return;
        }

        // Throws a NullPointerException if the facet for the next level is missing from the
        // response.
        List<SHIFacetCount> counts = response.getFacet(fldLevelX + (currentLevel + 1)).getCounts();

        // Keys are lower-cased so that the lookup by node alias ignores case. Duplicate names that
        // differ only in case overwrite each other, and the last one wins.
        Map<String, Long> countMap = new HashMap<String, Long>(counts.size());
        for (SHIFacetCount count : counts) {
            countMap.put(count.getName().toLowerCase(), count.getCount());
        }

        for (ITreeNodeData node : nodes) {
            // Only TreeNodeData exposes setHasChildren; other node types are skipped with a
            // warning.
            if (!(node instanceof TreeNodeData)) {
                LOGGER.warn("unexpected type of treenode: " + node.getClass().getName()
                        + "; cannot set hasChildren flag");
                continue;
            }
            // Without empty-node skipping, a count of 1 does not mark children; it needs more than
            // 1, e.g. 2. With skipping, any positive count does. A missing alias gives false.
            Long count = countMap.get(node.getAlias().toLowerCase());
            ((TreeNodeData) node).setHasChildren(count != null && count > (skipEmptyNodes ? 0 : 1));
        }
    }
}
