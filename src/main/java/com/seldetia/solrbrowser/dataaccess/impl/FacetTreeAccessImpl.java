package com.seldetia.solrbrowser.dataaccess.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.helper.LazySolrServerProvider;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.model.tree.impl.TreeNodeData;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.util.impl.IBooleanValueResolver;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;

/**
 * A ITree that takes its data from solr facet fields.<br>
 * The facet names look like this:<br>
 * <pre>
 *   A1
 *   A2
 *   A2|B1
 *   A2|B2
 *   A2|B2|C1
 *   A2|C1
 *   A3
 * </pre>
 * This structure represents this in the tree:<br>
 * <pre>
 *   A1
 *   A2
 *    |-- B1
 *    |-- B2
 *        |-- C1
 *    |-- C1
 *   A3
 * </pre>
 * <p>Alias values are the facet values with slashes replaced by the escape character,
 * e.g. "A2|B2|C1" for the folder called C1 below B2.<br>
 * </p>
 *
 */
public class FacetTreeAccessImpl extends ASolrTreeAccessBase implements ITree{

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(FacetTreeAccessImpl.class);

    private String propertyPrefix = null;

    // <<<<<<< default configurable property values
    private static final String ROOT_FACET = "root";

    /**
     * the field name prefix of the facet fields<br>
     * for example: "facetTree_"<br>
     * thus the fieldnames for each level look like this<br>
     * facetTree_1, facetTree_2, facetTree_3 ...
     */
    private String facetFieldNamePrefix = null;

    /**
     * the delimiter character of the facet strings:<br>
     * for example: '|'<br>
     * A2|B2|C1
     */
    private String facetDelimiter = null;

    /**
     * the title for the root node<br>
     * for example: root
     */
    private String rootNodeTitle = null;
    /**
     * escape character for slash characters in titles for the usage in the alias.<br>
     * The problem is that we have aliases in the form "A1/B1/C1" for hierarchical<br>
     * data with titles that contain slash characters<br>
     * but in these titles the slashes will be replaced by this character<br>
     * for example: "¥"
     */
    private String facetSlashEscapeChar = null;

    // >>>>>>>> default configurable property values


    @Override
    protected void init(){
        facetFieldNamePrefix    = getConfiguration().getString(getPropertyPrefix() + "FACET_FIELDNAME_PREFIX", "facetTree_");
        facetDelimiter          = getConfiguration().getString(getPropertyPrefix() + "FACET_DELIMITER", "|");
        rootNodeTitle           = getConfiguration().getString(getPropertyPrefix() + "ROOTNODE_TITLE", "root");
        facetSlashEscapeChar    = getConfiguration().getString(getPropertyPrefix() + "ALIAS_SLASH_ESCAPECHAR", "¥");
        // The tree reads facets from the FTS core, through a provider that resolves the server
        // lazily.
        setSolrServerProvider(new LazySolrServerProvider((ModelFacade)getModelFacadeRead(), DataAccessTypes.FTS));
    }

    /**
     * Every new model facade re-reads configuration and replaces the server provider, so
     * properties must be set before this call.
     */
    @Override
    public void setModelFacadeRead(IModelFacadeRead mfr){
        super.setModelFacadeRead(mfr);
        init();
    }


    @Override
    protected String[] getDefaultFields() {
        // req parameter fl
        return new String[]{facetFieldNamePrefix + "*"};
    }

    /**
     * should never be called in FacetTreeAccessImpl
     */
    @Override
    protected ITreeNodeData solrDocToTreeNodeData(SolrDocument solrDoc) {
        throw new UnsupportedOperationException("should never be called in FacetTreeAccessImpl");
    }


    /**
     * Builds "root/..." from the root down to the alias, with one entry per facet level. For
     * "A2|B2|C1": 2 delimiters give a 4-slot array holding root, A2, A2|B2, A2|B2|C1, joined by
     * "/".
     */
    private String getAliasChain(String alias){
        final String facetParam = aliasToFacet(alias);
        if(StringUtil.isNullOrEmpty(facetParam) || ROOT_FACET.equals(facetParam)){
            return ROOT_FACET;
        }

        // Slot 0 holds root and the rest hold one slot per facet level, so the size is the
        // delimiter count + 2.
        final String[] aliasChain = new String[StringUtil.getCountOf(facetDelimiter, facetParam) + 2];

        String currentFacet = facetParam;
        for(int i = aliasChain.length -1; i > 0; i--){
            // Each level is escaped back to alias form so that slashes in titles do not split the
            // chain.
            aliasChain[i] = facetToAlias(currentFacet);
            int delimiterPos = currentFacet.lastIndexOf(facetDelimiter);
            if(delimiterPos > -1){
                currentFacet = currentFacet.substring(0, delimiterPos);
            }
        }
        aliasChain[0] = ROOT_FACET;
        return StringUtil.array2String(aliasChain, "/");
    }


    /**
     * The title is the text after the last delimiter, e.g. "A2|B2|C1" gives "C1"; the root, and
     * empty input, give the configured root title.
     */
    private String getTitle(String alias) {
        final String facet = aliasToFacet(alias);
        if (StringUtil.isNullOrEmpty(facet) || ROOT_FACET.equals(facet)) {
            return rootNodeTitle;
        }
        return facet.replaceAll(".*" + Pattern.quote(facetDelimiter), "");
    }


    @Override
    protected List<ITreeNodeData> getNodes(String alias, boolean onlyFirst) {
        // Facet nodes are unique per alias, so there is only ever one node, whatever onlyFirst
        // says.
        return Arrays.asList(getNode(alias));
    }

    @Override
    public ITreeNodeData getNode(String alias) {
        // Nodes carry no document data; the unescaped facet value is kept as cargo, and whether
        // children exist is resolved only when asked.
        final TreeNodeData node = new TreeNodeData(getAliasChain(alias), getTitle(alias), null, null, null, null, null, null, null, null, false, null, 0);
        node.setCargo(aliasToFacet(alias));
        node.setHasChildrenResolver(new HasChildrenResolver(alias));
        return node;
    }

    /**
     * {@inheritDoc}
     *
     * <p>
     * This implementation does not check the level parameter.
     * It simply returns a list with all direct child nodes.
     * </p>
     */
    @Override
    public List<ITreeNodeData> getChildrenOf(String alias, int level){
        // Returns null, not an empty list, when there are no children.
        List<String> childAlis = getDirectChildAliasses(alias);
        if(childAlis == null || childAlis.size() < 1)
            return null;
        List<ITreeNodeData> children = new ArrayList<>(childAlis.size());
        for(String childAli : childAlis){
            children.add(getNode(childAli));
        }
        return children;
    }

    @Override
    public List<ITreeNodeData> getParents(String childAlias){
        if(StringUtil.isNullOrEmpty(childAlias)){
            return null;
        }
        final String aliasChain = getAliasChain(childAlias);
        // The alias chain escapes slashes inside titles, so splitting on "/" yields exactly one
        // entry per level.
        final String[] aliasses = aliasChain.split("\\/");
        if(aliasses == null || aliasses.length < 1)
            return null;
        List<ITreeNodeData> parents = new ArrayList<>(aliasses.length);
        for(String currentAlias : aliasses){
            parents.add(getNode(currentAlias));
        }
        return parents;
    }

    @Override
    public ITreeNodeData getFirstNodeWithDoc(String docId) {
        return null;
    }

    @Override
    public ITreeNodeData getSingleDocument(String alias) {
        return null;
    }

    @Override
    public List<ITreeNodeData> getAllSubDocuments(String parentAlias) {
        return null;
    }

    @Override
    public List<ITreeNodeData> getAllSubDocuments(String parentAlias, String currentSrc) {
        return null;
    }

    @Override
    public ITreeNodeData getNodeByAliasDocIdAnchorDocType(String alias, String docId, String anchor, String docType) {
        return null;
    }

    @Override
    public List<String> getParentAliasses(String alias) {
        if(StringUtil.isNullOrEmpty(alias))
            return null;
        final String aliasChain = getAliasChain(alias);

        // remove last element (itself)
        List<String> parents = new ArrayList <>(Arrays.asList(aliasChain.split("\\/")));
        parents.remove(parents.size() -1);

        // reverse list
        Collections.reverse(parents);
        return parents;
    }

    @Override
    public List<String> getDirectChildAliasses(String alias) {
        final String facet = aliasToFacet(alias);
        if(StringUtil.isNullOrEmpty(facet))
            return null;
        String facetPrefix = null;
        // Root children sit in facet level 1 with no prefix. For "A2|B2" the level is 1 + 2 = 3
        // and the prefix is "A2|B2|".
        int level = 1;
        if(! ROOT_FACET.equals(facet)){
            facetPrefix = facet + facetDelimiter;
            level = StringUtil.getCountOf(facetDelimiter, facet) + 2;
        }
        // Zero rows are fetched; only the facet counts of the level field, restricted by the
        // prefix, are used.
        QueryResponse response = getQueryResponse("*:*", null, null, new String[]{facetFieldNamePrefix + level}, facetPrefix, 0, 0, null);
        FacetField facetField = response.getFacetField(facetFieldNamePrefix + level);
        if(facetField == null) {
            return null;
        }
        List<FacetField.Count> facets = facetField.getValues();
        if(facets.size() < 1)
            return null;
        List<String> childAliasses = new ArrayList<>(facets.size());
        for(FacetField.Count currentFacet : facets){
            childAliasses.add(currentFacet.getName());
        }
        // Sorting happens on the raw facet values, before they are escaped into aliases.
        Collections.sort(childAliasses);
        for(int i = 0; i < childAliasses.size(); i++){
            childAliasses.set(i, facetToAlias(childAliasses.get(i)));
        }
        return childAliasses;
    }

    @Override
    protected ASolrTreeAccessBase getNewInstance() {
        return new FacetTreeAccessImpl();
    }

    /**
     *
     * @return null
     */
    @Override
    protected SolrQuery.SortClause[] getDefaultSortClauses() {
        return null;
    }


    /**
     * Runs a facet query each time getValue is called; the result is not cached.
     */
    protected class HasChildrenResolver implements IBooleanValueResolver{

        String alias = null;

        /**
         * Constructor
         *
         * @param alias
         */
        public HasChildrenResolver(String alias) {
            this.alias = alias;
        }

        @Override
        public boolean getValue() {
            LOGGER.debug("resolve hasChildren for alias " + alias);
            // get the direct child nodes
            List<String> children = getDirectChildAliasses(alias);
            // Any direct child counts, so a Solr query is needed for every node asked about.
            return children != null && children.size() > 0;
        }
    }


    // >>>>>>>>>>>> IConfigurable implementation
    @Override
    protected String getPropertyPrefix() {
        if(StringUtil.isNullOrEmpty(propertyPrefix)){
            return "com.seldetia.solrbrowser.FacetTree.";
        }
        return propertyPrefix;
    }

    @Override
    public void setPropertyPrefix(String prefix) {
        this.propertyPrefix = prefix;
        // A trailing dot is added so that property names like "...FACET_DELIMITER" join correctly.
        if (this.propertyPrefix != null && !this.propertyPrefix.endsWith(".")) {
            this.propertyPrefix += ".";
        }
    }
    // <<<<<<<<<<<< IConfigurable implementation


    private String aliasToFacet(String alias) {
        if(alias == null)
            return null;
        // Only the escape character is turned back into "/"; a null alias stays null.
        return alias.replace(facetSlashEscapeChar, "/");
    }
    private String facetToAlias(String facet) {
        if(facet == null)
            return null;
        return facet.replace("/", facetSlashEscapeChar);
    }

    @Override
    public List<ITreeNodeData> getNodesByType(String type) {
        return null;
    }

    @Override
    public List<ITreeNodeData> getNodesByType(String type, User user) {
        return null;
    }

    @Override
    public List<ITreeNodeData> getNodesByTypeList(List<String> types,
            User user, String parentAlias) {
        return null;
    }

    @Override
    public List<ITreeNodeData> getNodeWithParentsAndChildren(String aliasChain) {
        throw new NotImplementedException();
    }

    @Override
    public List<ITreeNodeData> getNodesByType(String type, User user,
            String shards) {
        return null;
    }
}
