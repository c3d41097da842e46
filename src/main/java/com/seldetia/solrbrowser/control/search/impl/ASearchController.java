/*
 * Base class for search controllers. It runs a query through a chain of query enhancers and hands
 * the actual search to subclasses through the abstract search(query, shouldSave, config).
 * Afterwards an optional field map refiner can adjust each hit's field map. The chain is the basic
 * enhancers followed by the individual enhancers, built lazily into one cached combined list, and
 * enhance always finishes with the default enhancer. searchWithSave and searchWithoutSave go
 * through searchAndEnhanceFields, while the public search overloads call the abstract search
 * directly with saving on. Escaping is delegated to an injected escaper.
 */
package com.seldetia.solrbrowser.control.search.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.ITabController;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.control.meta.IFieldMapRefiner;
import com.seldetia.solrbrowser.control.search.IEscapeSyntaxCharacters;
import com.seldetia.solrbrowser.control.search.ISearchController;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancerWithConfiguration;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISortQueryEnhancer;
import com.seldetia.solrbrowser.control.search.queryenhancer.impl.DefaultQueryEnhancerImpl;
import com.seldetia.solrbrowser.control.search.queryenhancer.impl.PagingQueryEnhancerImpl;
import com.seldetia.solrbrowser.dataaccess.collection.IResultProvider;
import com.seldetia.solrbrowser.model.helper.SHIQueryConverter;
import com.seldetia.solrbrowser.model.query.SHIHitItemList;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.solr.common.params.SolrParams;

public abstract class ASearchController extends ServerController implements
        ISearchController, IResultProvider {
    /** 
     * Logger
     */
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ASearchController.class);
    /**
     * When set, supplies the row count that enhance writes into the query before any enhancer
     * runs; null leaves the query's rows as they are.
     */
    private ITabController tabController;
    /**
     * Written by checkEnhancerList on each enhance call: 2 when the combined list holds no
     * ISortQueryEnhancer, 1 when it holds one, and 0 before the first call.
     */
    private int hasSortQueryEnhancer = 0;
    /** 
     * List with query enhancer.
     */
    private List<ISHIQueryEnhancer> basicEnhancer = new ArrayList<ISHIQueryEnhancer>();
    /** 
     * List with query enhancer.
     */
    private List<ISHIQueryEnhancer> individualEnhancer = new ArrayList<ISHIQueryEnhancer>();
    /** 
     * Combined List of the other two.
     */
    private List<ISHIQueryEnhancer> combinedList = null;
    /** 
     * Default query enhancer.
     */
    private ISHIQueryEnhancer defaultQueryEnhancer = null;
    /**
     * IEscapeSyntaxCharacters used to escape user input on searched fields.
     */
    private IEscapeSyntaxCharacters escapeSyntaxCharacters = null;
    /**
     * Refines the metadata (fields) of the query results.
     */
    private IFieldMapRefiner fieldMapRefiner;

    /**
     * Checks if there are some query enhancer available.
     * If yes, they will be applied to a given query object.
     *
     * @param query
     */
    public void enhance(final SHIQuery query, final Map<String, Object> config) {
        // Runs first, and through getCombinedList it also builds and caches the combined list on
        // the first call.
        checkEnhancerList();

        // do some basic query stuff
        if (tabController != null) query.setRows(tabController.getTabRows());

        // Enhancers run in list order, basic before individual, on the same query object, so each
        // one sees what the earlier ones set.
        for (Iterator<ISHIQueryEnhancer> iterIndi = getCombinedList().iterator();
                iterIndi.hasNext();) {
            // The timer started here is stopped inside the log call at the end of the iteration,
            // so each logged duration covers one enhancer.
            LOGGER.startTimeMeasure();

            ISHIQueryEnhancer enhancer = iterIndi.next();

            if (enhancer == null) continue;

            // Configuration-aware enhancers receive the config map only when one is given; with a
            // null config, as in getQueryState, they get the plain enhance(query).
            if (enhancer instanceof ISHIQueryEnhancerWithConfiguration && config != null) {
                ((ISHIQueryEnhancerWithConfiguration) enhancer).enhance(query, config);
            } else {
                enhancer.enhance(query);
            }

            LOGGER.info(MessageFormat.format("{0} took {1} during enhancement.",
                    enhancer.getClass().getName(), LOGGER.stopTimeMeasure()));
        }

        // apply default query enhancements
        getDefaultQueryEnhancer().enhance(query);
    }

    /**
     * Creates a DefaultQueryEnhancerImpl on first use when none was injected, so enhance always
     * has a default enhancer to call.
     */
    public ISHIQueryEnhancer getDefaultQueryEnhancer() {
        if (this.defaultQueryEnhancer == null) {
            setDefaultQueryEnhancer(new DefaultQueryEnhancerImpl());
        }
        return this.defaultQueryEnhancer;
    }

    public void setDefaultQueryEnhancer(ISHIQueryEnhancer defaultQueryEnhancer) {
        this.defaultQueryEnhancer = defaultQueryEnhancer;
    }

    /**
     * Checks whether a sort query enhancer is available.
     */
    private void checkEnhancerList() {
        // Starts at 2, meaning none found; the loop condition stops scanning as soon as a sort
        // enhancer sets it to 1.
        hasSortQueryEnhancer = 2;
        List<ISHIQueryEnhancer> list = getCombinedList();
        for (Iterator<ISHIQueryEnhancer> iterIndi = list.iterator(); 2 == hasSortQueryEnhancer
                && iterIndi.hasNext();) {
            ISHIQueryEnhancer queryEnhancerImpl = iterIndi.next();
            if (queryEnhancerImpl instanceof ISortQueryEnhancer) {
                hasSortQueryEnhancer = 1;
            }
        }
    }

    @Override
    public SHIQueryResults searchWithoutSave(final SHIQuery query) {
        return searchAndEnhanceFields(query, false, null);
    }

    @Override
    public SHIQueryResults searchWithoutSave(final SHIQuery query, final Map<String, Object> config) {
        return searchAndEnhanceFields(query, false, config);
    }

    @Override
    public SHIQueryResults searchWithSave(final SHIQuery query) {
        return searchAndEnhanceFields(query, true, null);
    }

    @Override
    public SHIQueryResults searchWithSave(final SHIQuery query, final Map<String, Object> config) {
        return searchAndEnhanceFields(query, true, config);
    }

    /**
     * Searches and lets the field map refiner refine the fields of every hit.
     */
    protected SHIQueryResults searchAndEnhanceFields(final SHIQuery query, boolean shouldSave, final Map<String, Object> config){
        // The subclass search does the enhancing, data access and optional saving. Refinement
        // happens only afterwards, and only when a refiner, results and a hit list all exist.
        SHIQueryResults results  = search(query, shouldSave, config);
        if(fieldMapRefiner != null && results != null){
            SHIHitItemList hits = results.getHits();
            if(hits != null){
                hits.stream().forEach(hit -> fieldMapRefiner.enhance(hit.getItemFieldMap()));
            }
        }
        return results;
    }

    @Override
    public SHIQueryResults search(final SHIQuery query) {
        // The public search overloads always save and call the abstract search directly, so the
        // field map refiner does not run.
        return search(query, true, null);
    }

    @Override
    public SHIQueryResults search(final SHIQuery query, final Map<String, Object> config) {
        return search(query, true, config);
    }

    protected abstract SHIQueryResults search(final SHIQuery query, boolean shouldSave, final Map<String, Object> config);

    @Override
    public List<ISHIQueryEnhancer> getBasicEnhancer() {
        // The paging enhancer is added only when the configuration flag for this controller's
        // property prefix is on and the list is still empty. After one add the list is no longer
        // empty, so repeated calls add it once, and a non-empty list injected through the setter
        // keeps it out.
        if (modelFacade.getConfiguration().getBooleanEntry(this.getPropertyPrefix(), PropertieEntry.SET_DEFAULT_BASIC_ENHANCER) &&
                basicEnhancer.size() == 0) {
            PagingQueryEnhancerImpl enc = new PagingQueryEnhancerImpl();
            // The paging enhancer is handed this controller's model facade before it is added to
            // the chain.
            enc.setModelFacade(this.getModelFacade());
            basicEnhancer.add(enc);
        }

        return basicEnhancer;
    }

    @Override
    public void setBasicEnhancer(List<ISHIQueryEnhancer> basicEnhancer) {
        // Replacing this list does not reset combinedList: once the cached list exists, enhance
        // keeps using it until setCombinedList(null) forces a rebuild.
        this.basicEnhancer = basicEnhancer;
    }

    @Override
    public List<ISHIQueryEnhancer> getIndividualEnhancer() {
        return individualEnhancer;
    }

    @Override
    public void setIndividualEnhancer(List<ISHIQueryEnhancer> individualEnhancer) {
        this.individualEnhancer = individualEnhancer;
    }

    private List<ISHIQueryEnhancer> getCombinedList() {
        if (combinedList == null) {
            combinedList = new ArrayList<ISHIQueryEnhancer>();
            // Goes through getBasicEnhancer rather than the field so that the configured paging
            // enhancer is included; the null checks allow either list to be set to null.
            if (basicEnhancer != null) combinedList.addAll(getBasicEnhancer());
            if (individualEnhancer != null) combinedList.addAll(individualEnhancer);
        }
        return combinedList;
    }

    /**
     * Overrides the cached chain directly; passing null makes the next getCombinedList rebuild it
     * from the two lists.
     */
    public void setCombinedList(List<ISHIQueryEnhancer> combinedList) {
        this.combinedList = combinedList;
    }

    public ITabController getTabController() {
        return tabController;
    }

    public void setTabController(ITabController tabController) {
        this.tabController = tabController;
    }

    protected IEscapeSyntaxCharacters getEscapeSyntaxCharacters() {
        return escapeSyntaxCharacters;
    }

    /**
     * Sets the escapesyntaxcharacters, which should be used to escape fields.
     * @param escapeSyntaxCharacters
     */
    @Override
    public void setEscapeSyntaxCharacters(IEscapeSyntaxCharacters escapeSyntaxCharacters) {
        this.escapeSyntaxCharacters = escapeSyntaxCharacters;
    }

    public void setFieldMapRefiner(IFieldMapRefiner fieldMapRefiner) {
        this.fieldMapRefiner = fieldMapRefiner;
    }

    @Override
    public String escapeSyntaxCharacters(String toEscape, boolean spaceToo) {
        // Without an injected escaper, a warning is logged and the input is returned unchanged.
        if (escapeSyntaxCharacters == null) {
            LOGGER.warn("called 'escapeSyntaxCharacters' but have no escaper" +
                    "; toEscape: " + toEscape);
            return toEscape;
        }
        return escapeSyntaxCharacters.escapeSyntaxChars(toEscape, spaceToo);
    }

    /**
     * Returns the results of a search with an empty query, without saving it.
     * @return the results of the search
     */
    @Override
    public SHIQueryResults getResult() {
        // Goes through searchWithoutSave, so shouldSave is false but the field map refiner still
        // runs.
        return searchWithoutSave(new SHIQuery());
    }

    @Override
    public SHIHitItemList getResultHitItemList() {
        return null;
    }

    @Override
    public int getQueryState() {
        // Fingerprints the current enhancer output. An empty query is enhanced without config and
        // converted to Solr parameters, and the hash of their string form is returned. Equal
        // parameters always give an equal state.
        SHIQuery query = new SHIQuery();
        enhance(query, null);
        SolrParams solrQuery = SHIQueryConverter.convertToSolrQuery(query);

        Integer queryState = solrQuery.toString().hashCode();

        return queryState;
    }

}
