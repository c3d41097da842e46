/*
 * Abstract base for tree access over Solr: subclasses supply node lookup, default fields, default
 * sort and the mapping of one hit to a tree node, while this class builds, sends and converts
 * queries. The string-based overloads all funnel into createQuery, which turns plain strings and
 * arrays into an SHIQuery, adds the configured filters and runs the query enhancers.
 * getQueryResponse(SolrParams) then posts the converted parameters to the server from the
 * provider. The model facade must be set through init or setModelFacadeRead, and the server
 * provider through setSolrServerProvider, before any query runs, because configuration, user
 * filter and server are read from them on every call. Errors on the string-based path are logged
 * and turned into null results.
 */
package com.seldetia.solrbrowser.dataaccess.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.dataaccess.ASolrDataAccess;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.helper.ISolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.helper.SolrQueryHandler;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.helper.SHIQueryConverter;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.params.SolrParams;

/**
 * Baseclass implementing ITree - offers some methods to simplify the implementation of ITree
 * 
 */
public abstract class ASolrTreeAccessBase extends ASolrDataAccess implements ITree
{
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ASolrTreeAccessBase.class);
    /**
     * Row count used by the getQueryResults overloads that take no explicit row count.
     */
    protected static final int MAX_ROWS = 9999;
    private final String TREEACCESS_ATTR_KEY = this.getClass().getName();
    /**
     * Stays null until setPropertyPrefix is called; getPropertyPrefix then falls back to the class
     * name, but createQuery also reads this raw field for the user-filter flag.
     */
    private String propertyPrefix = null;
    private ISolrServerProvider serverProvider = null;
    private IModelFacadeRead mfr = null;
    /**
     * Cache for getRootNode; setRootNode can preset or reset it.
     */
    private ITreeNodeData rootNode = null;
    private List<String> mounts;
    /**
     * When true, getNextDoc and getPrevDoc add a filter on fldDocCounter equal to 0, so only one
     * document per item is a navigation target.
     */
    protected boolean multiDocsPerItem = false;
    /**
     * Field name concatenated into that navigation filter, so it must be set whenever
     * multiDocsPerItem is true.
     */
    protected String fldDocCounter;

    /**
     * Enhancers applied in list order to every query built by createQuery; null means none run.
     */
    private List<ISHIQueryEnhancer> queryEnhancer;

    /**
     * gets a new instance of the current ISolrAccess instance
     * 
     * @return new instance
     */
    protected abstract ASolrTreeAccessBase getNewInstance();

    // subclass specific initialization
    protected abstract void init();

    /**
     * gets nodes with the given alias
     * 
     * @param alias
     *            node id/alias
     * @param onlyFirstDoc
     *            if true only get the first document
     * @return matching nodes
     */
    protected abstract List<ITreeNodeData> getNodes(String alias, boolean onlyFirstDoc);

    /**
     * Fields requested when createQuery receives null for fields.
     */
    protected abstract String[] getDefaultFields();

    /**
     * Converts one hit; solrDocumentsToTreeNodeDatas calls it once per document.
     */
    protected abstract ITreeNodeData solrDocToTreeNodeData(SolrDocument solrDoc);

    /**
     * Sort used by the getQueryResults overloads that take no sort argument.
     */
    protected abstract SolrQuery.SortClause[] getDefaultSortClauses();

    /** {@inheritDoc} */
    public void init(IModelFacadeRead mfr)
    {
        // Only stores the facade; the subclass hook init() is not called from here.
        this.setModelFacadeRead(mfr);
    }

    /**
     * gets ModelFacadeRead instance
     * 
     * @return current ModelFacadeRead instance
     */
    public IModelFacadeRead getModelFacadeRead()
    {
        return this.mfr;
    }

    /**
     * sets ModelFacadeRead instance
     * 
     * @param mfr
     *            new ModelFacadeRead instance
     */
    public void setModelFacadeRead(IModelFacadeRead mfr)
    {
        this.mfr = mfr;
    }

    /**
     * sets current solr server provider
     * 
     * @param serverProvider
     *            current solr server provider
     */
    public void setSolrServerProvider(ISolrServerProvider serverProvider)
    {
        this.serverProvider = serverProvider;
    }

    /**
     * gets ISolrServerProvider instance
     * 
     * @return current ISolrServerProvider instance
     */
    protected ISolrServerProvider getSolrServerProvider()
    {
        return this.serverProvider;
    }

    /**
     * gets current solr server
     * 
     * @return current solr server
     */
    public SolrClient getServer()
    {
        // Asks the provider on every call, so the provider must be set before the first query.
        return this.serverProvider.getSolrServer();
    }

    /** {@inheritDoc} */
    public ITreeNodeData getRootNode()
    {
        // A null lookup result is not cached, so the lookup repeats on later calls until a root
        // node is found.
        if (this.rootNode != null)
        {
            return this.rootNode;
        }

        // The root is the node found for a null alias; what a null alias matches is up to the
        // subclass's getNodes.
        this.rootNode = this.getNode(null);
        return this.rootNode;
    }

    protected void setRootNode(ITreeNodeData rootNode)
    {
        this.rootNode = rootNode;
    }

    /** {@inheritDoc} */
    public ITreeNodeData getNode(String alias)
    {
        // Asks the subclass for the first document only; null or empty results both become null.
        List<ITreeNodeData> nodes = this.getNodes(alias, true);
        if (nodes == null || nodes.size() < 1)
        {
            return null;
        }
        else
        {
            return nodes.get(0);
        }
    }

    /** {@inheritDoc} */
    public List<ITreeNodeData> getAllDocsForAlias(String alias)
    {
        // Same lookup as getNode, but with every document for the alias.
        return this.getNodes(alias, false);
    }

    /**
     * gets solr query response
     * 
     * @param query
     *            query string
     * @param filterQueries
     *            array with filterquery Strings
     * @param fields
     *            desired fields
     * @param facetFields
     *            fields for faceting
     * @param rows
     *            numrows
     * @param sortClauses
     *            sort order
     * @return QueryResponse
     */
    protected QueryResponse getQueryResponse(String query,
            String[] filterQueries,
            String[] fields,
            String[] facetFields,
            String facetPrefix,
            int rows,
            int start,
            SolrQuery.SortClause[] sortClauses)
    {
        // Delegates with no shards parameter.
        return getQueryResponse(query, filterQueries, fields, facetFields, facetPrefix, rows, start, sortClauses, null);
    }
    
    protected QueryResponse getQueryResponse(String query,
            String[] filterQueries,
            String[] fields,
            String[] facetFields,
            String facetPrefix,
            int rows,
            int start,
            SolrQuery.SortClause[] sortClauses,
            String shards)
    {
    	 // Any exception from building, converting or sending the query is logged and turned into
    	 // null, so every caller has to check for a null response.
    	 try
         {
             SHIQuery shiQuery = createQuery(query, filterQueries, fields, facetFields, facetPrefix, rows, start, sortClauses, shards);
             SolrParams solrQuery = SHIQueryConverter.convertToSolrQuery(shiQuery);
             return this.getQueryResponse(solrQuery);
         }
         catch (Exception e)
         {
             LOGGER.error("error getting query results", e);
         }
         return null;
    }
    
	/**
	 * Fills the query in a fixed order: query text, fields, rows, sort, the caller's filters,
	 * facets, the user filter, the configured filter, shards, and enhancers last, so the enhancers
	 * see the finished query.
	 */
	@Override
	public SHIQuery createQuery(String query, String[] filterQueries, String[] fields, String[] facetFields, String facetPrefix, int rows, int start, SolrQuery.SortClause[] sortClauses, String shards)
	{
		SHIQuery shiQuery = new SHIQuery();
        shiQuery.setQ(query);
        shiQuery.setStart(start);

        // Null fields fall back to the subclass defaults; an empty array is passed on as it is.
        if (fields != null)
        {
            shiQuery.setFields(fields);
        }
        else
        {
            shiQuery.setFields(this.getDefaultFields());
        }
        shiQuery.setRows(rows);

        if (sortClauses != null && sortClauses.length > 0)
        {
            for (SolrQuery.SortClause currentSort : sortClauses)
            {
                // Maps the SolrJ order by its name, for example asc to SortOrder.asc; a name with
                // no matching constant throws IllegalArgumentException, which the wrapper
                // getQueryResponse catches.
                SHIQueryType.SortOrder order = SHIQueryType.SortOrder.valueOf(currentSort.getOrder().toString());
                shiQuery.addSortClause(new SHISortClause(currentSort.getItem(), order));
            }
        }

        if (filterQueries != null)
        {
            for (String fq : filterQueries)
            {
                // Null and empty filter strings are skipped, so an array like {"", "type:a"} adds
                // one filter only.
                if (fq == null || fq.equals(""))
                {
                    continue;
                }
                // Each caller filter gets its own container with a single entry, so the OR
                // operator joins nothing inside it.
                SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
                fqc.setOperator(SHIQueryType.QueryOperator.OR);
                fqc.addFilterQueryEntry(new SHIFilterQuery(fq));
                shiQuery.addFq(fqc);
            }
        }

        if (facetFields != null)
        {
            shiQuery.setFacetFields(Arrays.asList(facetFields));
            // A limit of -1 asks Solr for every facet value, and a minimum count of 1 drops values
            // without hits; the prefix only applies when facet fields are given.
            shiQuery.setFacetLimit(-1);
            shiQuery.setFacetMinCount(1);
            if (!StringUtil.isNullOrEmpty(facetPrefix))
            {
                shiQuery.setFacetPrefix(facetPrefix);
            }
        }

        // The user filter is added only when this configuration flag is on for the prefix.
        if (this.getConfiguration().getBooleanEntry(this.propertyPrefix, PropertieEntry.USE_USEROBJECT_FILTERQUERY))
        {
            String userFilterQuery = this.getUserFilterQuery();
        
            if (!StringUtil.isNullOrEmpty(userFilterQuery))
            {
                // An AND container keeps the user filter restricting every result.
                SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
                fqc.setOperator(SHIQueryType.QueryOperator.AND);
                fqc.addFilterQueryEntry(new SHIFilterQuery(userFilterQuery));
                shiQuery.addFq(fqc);
            }
        }
        
        // Reads an extra fixed filter from "<prefix>filterQuery"; with the prefix set to "tree"
        // the key is "tree.filterQuery".
        String addFilterQuery = this.getConfiguration().getString(this.getPropertyPrefix() + "filterQuery");
        if(!StringUtil.isNullOrEmpty(addFilterQuery))
        {
        	SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
            fqc.setOperator(SHIQueryType.QueryOperator.AND);
            fqc.addFilterQueryEntry(new SHIFilterQuery(addFilterQuery));
            shiQuery.addFq(fqc);
        }

        if (shards != null)
        {
            // Passed as a raw Solr "shards" parameter.
            shiQuery.addParam("shards", shards);
        }
        
        shiQuery.setStart(start);
        
        // Enhancers change the query in place and run after every other step.
        if(this.queryEnhancer != null)
        {
        	for (ISHIQueryEnhancer enhancer : this.queryEnhancer)
        	{
				enhancer.enhance(shiQuery);
			}
        }

        return shiQuery;
	}
	
    @Override
	public SHIQueryResults search(SHIQuery query)
    {
    	// Converts results in multi-valued form; Solr and I/O errors return null without logging,
    	// while other exceptions propagate.
    	SolrParams solrQuery = SHIQueryConverter.convertToSolrQuery(query);
    	try
        {
            return SHIQueryConverter.convertToSHIQueryResultsMultiValued(this.getQueryResponse(solrQuery));
        }
        catch (SolrServerException | IOException e)
        {
           return null;
        }
	}

    protected QueryResponse getQueryResponse(SolrParams solrQuery) throws SolrServerException, IOException
    {
        // Every query in this class ends here and is sent as POST; subclasses override this to
        // change where queries go, as CombinedTreeAccessImpl does.
        return SolrQueryHandler.query(this.getServer(), solrQuery, SolrRequest.METHOD.POST);
    }

    /**
     * gets userfilterquery from the ModelFacadeRead
     * 
     * @return current userfilterquery
     */
    protected String getUserFilterQuery()
    {
        return this.getModelFacadeRead().getUserFilterQuery();
    }

    /**
     * converts list of SolrDocuments to list of ITreeNodeDatas
     * 
     * @param hitItems
     *            list of SolrDocuments
     * @return list of ITreeNodeDatas
     */
    protected List<ITreeNodeData> solrDocumentsToTreeNodeDatas(SolrDocumentList hitItems)
    {
        // Null in gives null out; otherwise one node per document in hit order.
        if (hitItems == null)
            return null;
        List<ITreeNodeData> treeNodes = new ArrayList<ITreeNodeData>(hitItems.size());
        for (SolrDocument doc : hitItems)
        {
            treeNodes.add(this.solrDocToTreeNodeData(doc));
        }
        return treeNodes;
    }

    /**
     * gets query results
     * 
     * @param query
     *            query string
     * @param filterQueries
     *            array with filterquery Strings
     * @param fields
     *            desired fields
     * @param facetFields
     *            fields for faceting
     * @return list of nodes
     */
    protected SolrDocumentList getQueryResults(String query,
            String[] filterQueries,
            String[] fields,
            String[] facetFields,
            String facetPrefix)
    {
        // Uses MAX_ROWS as the row count.
        return this.getQueryResults(query, filterQueries, fields, facetFields, facetPrefix, MAX_ROWS);
    }

    protected SolrDocumentList getQueryResults(String query,
            String[] filterQueries,
            String[] fields,
            String[] facetFields,
            String facetPrefix,
            String shards)
    {
        // Uses MAX_ROWS and passes the shards on.
        return this.getQueryResults(query, filterQueries, fields, facetFields, facetPrefix, MAX_ROWS, shards);
    }
    /**
     * gets query results
     * 
     * @param query
     *            query string
     * @param filterQueries
     *            array with filterquery Strings
     * @param fields
     *            desired fields
     * @param facetFields
     *            fields for faceting
     * @param rows
     *            see sql rows
     * @return list of nodes
     */
    protected SolrDocumentList getQueryResults(String query,
            String[] filterQueries,
            String[] fields,
            String[] facetFields,
            String facetPrefix,
            int rows)
    {
        // Starts at row 0 with the subclass's default sort.
        return this.getQueryResults(query, filterQueries, fields, facetFields, facetPrefix, rows, 0, this.getDefaultSortClauses());
    }

    protected SolrDocumentList getQueryResults(String query,
            String[] filterQueries,
            String[] fields,
            String[] facetFields,
            String facetPrefix,
            int rows,
            String shards)
    {
        // Starts at row 0 with the default sort and passes the shards on.
        return this.getQueryResults(query, filterQueries, fields, facetFields, facetPrefix, rows, 0, this.getDefaultSortClauses(), shards);
    }
    /**
     * gets query results
     * 
     * @param query
     *            query string
     * @param filterQueries
     *            array with filterquery Strings
     * @param fields
     *            desired fields
     * @param facetFields
     *            fields for faceting
     * @param rows
     *            see sql rows
     * @param sort
     *            sort order
     * @return list of nodes
     */
    protected SolrDocumentList getQueryResults(String query,
            String[] filterQueries,
            String[] fields,
            String[] facetFields,
            String facetPrefix,
            int rows,
            int start,
            SolrQuery.SortClause[] sort)
    {
        QueryResponse resp = this.getQueryResponse(query,
                filterQueries,
                fields,
                facetFields,
                facetPrefix,
                rows,
                start,
                sort);
        // A failed query gives null, not an empty list.
        if (resp == null)
            return null;
        return resp.getResults();
    }
    
    protected SolrDocumentList getQueryResults(String query,
            String[] filterQueries,
            String[] fields,
            String[] facetFields,
            String facetPrefix,
            int rows,
            int start,
            SolrQuery.SortClause[] sort,
            String shards)
    {
        QueryResponse resp = this.getQueryResponse(query,
                filterQueries,
                fields,
                facetFields,
                facetPrefix,
                rows,
                start,
                sort,
                shards);
        // A failed query gives null, not an empty list.
        if (resp == null)
            return null;
        return resp.getResults();
    }

    /**
     * gets configuration
     * 
     * @return current configuration provider
     */
    protected IConfigurationServiceProvider getConfiguration()
    {
        // Read from the facade on each call, so it follows any facade replaced through
        // setModelFacadeRead.
        return this.getModelFacadeRead().getConfiguration();
    }

    /**
     * gets current property prefix of this instance
     * 
     * @return current property prefix
     */
    protected String getPropertyPrefix()
    {
        // With no prefix set, this falls back to the class name plus a dot, for example
        // "com.seldetia.X.".
        if (StringUtil.isNullOrEmpty(this.propertyPrefix))
        {
            // default
            return this.getClass().getName() + ".";
        }
        return this.propertyPrefix;
    }

    /**
     * sets current property prefix for this instance
     * 
     * @param propertyPrefix
     *            property prefix
     */
    public void setPropertyPrefix(String propertyPrefix)
    {
        this.propertyPrefix = propertyPrefix;
        // Normalises the prefix to end with a dot, so "tree" becomes "tree." and "tree." is kept;
        // null stays null.
        if (this.propertyPrefix != null && !this.propertyPrefix.endsWith("."))
        {
            this.propertyPrefix += ".";
        }
    }

    /**
     * gets list of mounts
     * 
     * @return current list of mounts
     */
    public List<String> getMounts()
    {
        return this.mounts;
    }

    /**
     * sets new list of mounts
     * 
     * @param mounts
     *            new list of mounts
     */
    public void setMounts(List<String> mounts)
    {
        this.mounts = mounts;
    }

    @Override
    public ITreeNodeData getSingleDocument(String alias)
    {
        // Returns null in this class; subclasses override it to look up a single document.
        return null;
    }

    /** {@inheritDoc} */
    public String[] getNextDoc(String alias)
    {
        // Step one: read the itemCounter of the document with this alias, one row only.
        String[] fields = new String[] { "itemCounter" };
        // Looks up the itemCounter of the current alias; if it is not found, no next document
        // is returned.
        QueryResponse response = getQueryResponse("alias:" + alias, null, fields, null, null, 1, 0, null);

        String itemcounter = null;
        if (response != null && response.getResults().size() > 0)
        {
            // String.valueOf turns a missing field value into the text "null", so the null check
            // below only catches the case with no hit.
            itemcounter = String.valueOf(response.getResults().get(0).getFirstValue("itemCounter"));
        }

        if (itemcounter == null)
        {
            return null;
        }

        String[] fqs;
        if (multiDocsPerItem)
        {
            fqs = new String[2];
            // Inclusive range from the current counter upwards; a counter of 42 gives
            // "itemCounter:[42 TO *]".
            fqs[0] = "itemCounter:[".concat(itemcounter).concat(" TO *]");
            fqs[1] = fldDocCounter + ":0";
        }
        else
        {
            fqs = new String[1];
            fqs[0] = "itemCounter:[".concat(itemcounter).concat(" TO *]");
        }

        String[] fields2 = new String[] { "src", "alias", "aliasChain", "anchor" };
        // Only documents with a non-empty src, ascending by itemCounter; start 1 skips the first
        // hit, which is the current item when counters are unique, and only the first of up to 10
        // rows is used.
        response = getQueryResponse("src:* AND -src:\"\"",
                fqs,
                fields2,
                null,
                null,
                10,
                1,
                new SolrQuery.SortClause[] { new SolrQuery.SortClause("itemCounter", SolrQuery.ORDER.asc) });

        if (response != null && response.getResults().size() > 0)
        {
            SolrDocument doc = response.getResults().get(0);

            // Result order is alias, src, anchor; aliasChain is requested but not returned.
            String[] returnValue =
                    { (String) doc.getFirstValue("alias"), (String) doc.getFirstValue("src"), (String) doc.getFirstValue("anchor") };
            return returnValue;
        }

        return null;
    }

    /** {@inheritDoc} */
    public String[] getPrevDoc(String alias)
    {

        // Mirrors getNextDoc but searches downwards.
        String[] fields = new String[] { "itemCounter" };
        QueryResponse response = getQueryResponse("alias:" + alias, null, fields, null, null, 1, 0, null);

        String itemcounter = null;
        if (response != null && response.getResults().size() > 0)
        {
            itemcounter = String.valueOf(response.getResults().get(0).getFirstValue("itemCounter"));
        }

        if (itemcounter == null)
        {
            return null;
        }

        String[] fqs;

        if (multiDocsPerItem)
        {
            fqs = new String[2];
            // Inclusive range up to the current counter; a counter of 42 gives "itemCounter:[* TO
            // 42]".
            fqs[0] = "itemCounter:".concat("[* TO ").concat(itemcounter).concat("]");
            fqs[1] = fldDocCounter + ":0";
        }
        else
        {
            fqs = new String[1];
            fqs[0] = "itemCounter:".concat("[* TO ").concat(itemcounter).concat("]");
        }

        String[] fields2 = new String[] { "src", "alias", "aliasChain", "anchor" };
        // Descending by itemCounter with start 1, so the current item is skipped and the nearest
        // lower one is returned.
        response = getQueryResponse("src:* AND -src:\"\"", fqs, fields2, null, null, 1, 1, new SolrQuery.SortClause[] { new SolrQuery.SortClause("itemCounter", SolrQuery.ORDER.desc) });

        if (response != null && response.getResults().size() > 0)
        {
            SolrDocument doc = response.getResults().get(0);

            String[] returnValue =
                    { (String) doc.getFirstValue("alias"), (String) doc.getFirstValue("src"), (String) doc.getFirstValue("anchor") };
            return returnValue;
        }

        return null;
    }

    /** {@inheritDoc} */
    public List<ITreeNodeData> getNodesByQuery(SHIQuery query)
    {
    	// Takes a prepared SHIQuery and bypasses createQuery, so no configured filters or
    	// enhancers are added here.
    	SolrParams solrQuery = SHIQueryConverter.convertToSolrQuery(query);
        QueryResponse response = null;
        SolrDocumentList itemList = new SolrDocumentList();
        try
        {
            // Errors are logged, not rethrown; the empty list set above then gives an empty node
            // list.
            response = this.getQueryResponse(solrQuery);
        }
        catch (SolrServerException | IOException e)
        {
            LOGGER.error("error getting query results", e);
        }

        if (response != null)
        {
            itemList = response.getResults();
        }
        return this.solrDocumentsToTreeNodeDatas(itemList);
    }

	public List<ISHIQueryEnhancer> getQueryEnhancer()
	{
		return queryEnhancer;
	}

	public void setQueryEnhancer(List<ISHIQueryEnhancer> queryEnhancer)
	{
		// createQuery reads this list on each call, so a new list takes effect with the next
		// query.
		this.queryEnhancer = queryEnhancer;
	}
}
