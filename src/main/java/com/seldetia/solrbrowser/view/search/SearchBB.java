package com.seldetia.solrbrowser.view.search;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.ISearchController;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.search.postsearch.ISearchPostProcessor;
import com.seldetia.solrbrowser.view.search.postsearch.IntelligentSearchRedirectHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;

/**
 * SearchBB: Bean for simple quick search, that support all, simple queries
 */
public class SearchBB {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SearchBB.class); //logger of this class

    private ISearchController searchController; //manager of search module

    /**
     * Kept per bean instance, so each user session has its own value.
     */
    public long    startPrint = 1; // always start print from this index
    public long    rowsPrint; // number of print rows

    private boolean print = false; //printing print view 

    private ModelFacade modelFacade;

    private IAuthController authController;
    private IntelligentSearchRedirectHandler isRedirectHandler = new IntelligentSearchRedirectHandler();
    private List<ISearchPostProcessor> defaultPostSearchHandlers = Arrays.asList(isRedirectHandler);
    private List<ISearchPostProcessor> postSearchHandlers = new ArrayList<>();

    /**
     * Runs after injection, so the redirect handler receives the injected auth controller; a later
     * setAuthController call does not reach the handler.
     */
    @PostConstruct
    public void postConstruct(){
        isRedirectHandler.setAuthController(authController);
    }

    /**
     * starts the query of the search
     */
    public void search() {
        // On an ajax request the search runs only when searchOnAjax is enabled; a full request
        // always searches.
        if (isSearchOnAjax() || !FacesContext.getCurrentInstance().getPartialViewContext().isAjaxRequest()) {
            searchController.searchWithSave(new SHIQuery());
            // A new search leaves print view.
            print = false;
            doPostSearchHandling();
        }
    }

    protected boolean isSearchOnAjax(){
        // Defaults to false when the key is absent, so ajax requests then skip searching.
        return modelFacade.getConfiguration().getBoolean("com.seldetia.solrbrowser.control.searchConfig.searchOnAjax", false);
    }

    public long getStartPrint() {
        return startPrint;
    }

    public void setStartPrint(long startPrint) {
        // Values below 1 are clamped to 1, e.g. 0 or -5 becomes 1; print start is 1-based.
        if (startPrint < 1) {
            this.startPrint = 1;
        } else {
            this.startPrint = startPrint;
        }
    }

    public long getRowsPrint() {
        return rowsPrint;
    }

    public void setRowsPrint(long rowsPrint) {
        // Negative row counts are clamped to 0.
        if (rowsPrint < 0) {
            this.rowsPrint = 0;
        } else {
            this.rowsPrint = rowsPrint;
        }
    }
    
    /**
     * @return true for print view
     */
    public boolean isPrint() {
        return print;
    }

    
    /**
     * @param print the print value to set
     */
    public void setPrint(boolean print) {
        this.print = print;
    }

    /**
     * get the searchController
     * 
     * @return the searchController
     */
    public ISearchController getSearchController() {
        return searchController;
    }

    /**
     * set the searchController
     * 
     * @param searchController
     *            the searchController to set
     */
    public void setSearchController(ISearchController searchController) {
        this.searchController = searchController;
    }

    /**
     * returns whether or not there is any search string to view (an area for further searching) at all
     * @return boolean <code>true</code> if there is at least one search string; <code>false</code> else
     */
    public boolean getIsSearchAvailable() {
        // Casts to Controller, so the injected search controller must be a Controller; a value
        // that is null or blank counts as no search.
        return !StringUtil.isNullOrEmpty(((Controller)getSearchController()).getParam("search"), true);
    }

    private void doPostSearchHandling(){
        // A null handler list skips the default redirect handler too.
        if(postSearchHandlers == null){
            return;
        }
        // Defaults come first, so the intelligent-search redirect is tried before the configured
        // handlers.
        List<ISearchPostProcessor> allPostSearchHandlers = combine(defaultPostSearchHandlers, postSearchHandlers);
        for(ISearchPostProcessor postSearchHandler : allPostSearchHandlers){
            postSearchHandler.process(modelFacade);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> combine(List<T>...lists){
        List<T> combination = new ArrayList<>();
        for(List<T> list : lists){
            // Builds a new list each round, keeping the order of the lists as passed.
            combination = Stream.concat(combination.stream(), list.stream()).collect(Collectors.toList());
        }
        return combination;
    }

    public List<ISearchPostProcessor> getPostSearchHandlers() {
        return postSearchHandlers;
    }

    public void setPostSearchHandlers(
        List<ISearchPostProcessor> postSearchHandlers) {
        this.postSearchHandlers = postSearchHandlers;
    }

    public ModelFacade getModelFacade() {
        return modelFacade;
    }

    public void setModelFacade(ModelFacade modelFacade) {
        this.modelFacade = modelFacade;
    }

    public IAuthController getAuthController() {
        return authController;
    }

    public void setAuthController(IAuthController authController) {
        this.authController = authController;
    }
}
