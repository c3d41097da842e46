/*
 * Marks tree nodes whose subtrees hold recently updated documents, alongside the parent class's
 * hasChildren flag. buildQuery reuses the parent's filters and adds a tagged date-range filter on
 * a configured update field. It then requests two facets on the next level field: a keyed one that
 * the date filter narrows, and an unkeyed one that excludes the tagged filter. processResponse
 * lets the parent read the unkeyed facet first, then flags each node found with a positive count
 * in the keyed facet.
 */
package com.seldetia.solrbrowser.dataaccess.tree;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.IModelFacadeWrite;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.facet.SHIFacet;
import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;

/**
 * Implementation for a {@link ITreeNodeDataProvider}-Implementation which delivers information about the number of
 * children below the current tree node and whether it contains updated content.
 */
public class HasChildrenAndUpdateFlagNodeDataProvider extends HasChildrenNodeDataProvider {

    /**
     * Local-param tag that links the date filter to the facet that must ignore it through ex.
     */
    private static final String UPDATE_FQ_TAG = "updateFilter";
    /**
     * Key for the date-filtered facet, so its counts can be read apart from the unfiltered facet
     * on the same field.
     */
    private static final String RECENTLY_UPDATED_FACET_KEY = "recentlyUpdated";

    /**
     * @param modelFacade
     *            the Modelfacade to use for configuration access
     * @param treeAccess
     *            the Access to the Qualifier-Tree structure data
     */
    public HasChildrenAndUpdateFlagNodeDataProvider(IModelFacadeRead modelFacade, ITree treeAccess) {
        // The parent constructor runs init(), so every configured field name and flag is set
        // before buildQuery runs.
        super((IModelFacadeWrite) modelFacade, treeAccess);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldetia.solrbrowser.dataaccess.tree.HasChildrenNodeDataProvider#buildQuery(java.util.List,
     * java.lang.String, java.lang.String, int)
     */
    @Override
    protected SHIQuery buildQuery(List<ITreeNodeData> nodes, String parentAlias, String parentDocId, int currentLevel) {
        List<String> fqs = new ArrayList<String>();
        // Only documents whose doc counter field is 0 are counted.
        if (multiDocsPerItem) {
            fqs.add(fldDocCounter + ":0");
        }
        // Counts next-level documents under any of the given node aliases, leaving out the
        // parent's document and each node's own document.
        if (skipSubEntriesOnDocLevel) {
            if (!StringUtil.isNullOrEmpty(parentDocId)) {
                fqs.add("NOT " + fldSrc + ":\""
                        + parentDocId + "\"");
            }
            StringBuilder addQuery = new StringBuilder();
            for (ITreeNodeData node : nodes) {
                if (addQuery.length() > 0) {
                    addQuery.append(" OR ");
                }
                if (StringUtil.isNullOrEmpty(node.getDocID())) {
                    addQuery.append("(" + fldLevelX + (currentLevel + 1) + ":" + node.getAlias() + ")");
                } else {
                    // Unlike the parent, the alias and document ID are written here without
                    // quotes.
                    addQuery.append("(" + fldLevelX + (currentLevel + 1) + ":" + node.getAlias() + " AND NOT "
                            + fldSrc + ":" + node.getDocID() + ")");
                }
            }
            // Holds only when at least one node was appended, so an empty node list adds no
            // clause.
            if (addQuery.length() > 1) {
                fqs.add(addQuery.toString());
            }
        } else {
            // Otherwise counts documents that lie under the parent alias and have a value on the
            // next level, e.g. level 2 filters level2 by the alias and requires level3.
            fqs.add(fldLevelX + currentLevel + ":\"" + parentAlias + "\"");
            fqs.add(fldLevelX + (currentLevel + 1) + ":*");
        }

        if (skipEmptyNodes) {
            fqs.add(fldSrc + ":* AND -" + fldLevelX + ":" + (currentLevel + 1));
        }
        
        // apply global filter query for tree
        String docTypeFilter = getConfiguration().getStringEntry(getPropertyPrefix(),
                PropertieEntry.TREE_ALLOWED_DOCS_FILTER);
        // A null or blank configured filter adds nothing.
        if (StringUtils.isNotBlank(docTypeFilter)) {
            fqs.add(docTypeFilter);
        }
        
        // Restricts results to documents whose update field lies in the last N days, rounded to
        // whole days, e.g. N=7 gives [NOW/DAY-7DAYS TO NOW/DAY+1DAY]. The doubled quotes emit literal
        // braces through MessageFormat. The filter is tagged so the plain level facet below can
        // ignore it.
        fqs.add(MessageFormat.format("'{'!tag={0}'}'{1}:[NOW/DAY-{2}DAYS TO NOW/DAY+1DAY]", new Object[]{
                UPDATE_FQ_TAG, getConfiguration().getStringEntry(getPropertyPrefix(),
                PropertieEntry.UPDATE_FLAG_FIELD), getConfiguration().getIntEntry(getPropertyPrefix(),
                PropertieEntry.UPDATE_FLAG_MAX_AGE_IN_DAYS)}));

        // With fldLevelX "level" and currentLevel 2, both facets are on "level3". The ex facet has
        // no key, so Solr names it after the field, which is the name the parent looks up.
        SHIQuery query = treeAccess.createQuery("*:*", fqs.toArray(new String[]{}), new String[]{fldAlias},
                new String[]{
                        MessageFormat.format("'{'!key={0}'}'{1}{2}", new Object[]{RECENTLY_UPDATED_FACET_KEY,
                                fldLevelX, (currentLevel + 1)}),
                        MessageFormat.format("'{'!ex={0}'}'{1}{2}", new Object[]{UPDATE_FQ_TAG, fldLevelX,
                                (currentLevel + 1)})}, null, 0, 0,
                new SolrQuery.SortClause[]{new SolrQuery.SortClause(fldItemCounter, SolrQuery.ORDER.asc)},
                null);
        return query;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldetia.solrbrowser.dataaccess.tree.HasChildrenNodeDataProvider#processResponse(com.seldetia.solrbrowser.model.
     * query.SHIQueryResults, java.util.List, int)
     */
    @Override
    protected void processResponse(SHIQueryResults response, List<ITreeNodeData> nodes, int currentLevel) {
        // Sets hasChildren from the unfiltered facet before the update flags are added.
        super.processResponse(response, nodes, currentLevel);
        
        SHIFacet updateFlagsFacetResponse = response.getFacet(RECENTLY_UPDATED_FACET_KEY);
        // When the keyed facet is missing from the response, no node gets the flag.
        if (updateFlagsFacetResponse != null) {
            for (SHIFacetCount count : updateFlagsFacetResponse.getCounts()) {
                if (count.getCount() > 0) {
                    for (ITreeNodeData node : nodes) {
                        // Unlike the parent's lowercase lookup, this match is case-sensitive.
                        if (count.getName().equals(node.getAlias())) {
                            // Only the string "true" is ever written; nodes without recent updates
                            // get no entry under the key.
                            node.getData().put(
                                    getConfiguration().getStringEntry(getPropertyPrefix(),
                                            PropertieEntry.UPDATE_FLAG_DATA_KEY), "true");
                        }
                    }
                }
            }
        }
    }
}
