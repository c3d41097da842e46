/*
 * Extends the quick search bean so that each search also starts the top hits query of the
 * intelligent search controller before the parent's saved search and post-search handlers run, and
 * shows whether the current search is an intelligent one.
 */
package com.seldetia.solrbrowser.view.search;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.search.intelligentsearch.IIntelligentSearchController;

import javax.faces.context.FacesContext;

/**
 * IntelligentSearchBB: shows the response of the intelligentSearch
 */
public class IntelligentSearchBB extends SearchBB {

    private static final ISHILogger   LOGGER    = ShiLoggerFactory
                                                        .getLogger(IntelligentSearchBB.class);

    private IIntelligentSearchController intelligentSearchController;

    @Override
    public void search() {
        // This is the same gate as in SearchBB.search, so top hits run unless this is an ajax
        // request and searchOnAjax is off.
        if (isSearchOnAjax() || !FacesContext.getCurrentInstance().getPartialViewContext().isAjaxRequest()) {
            intelligentSearchController.searchTopHits();
        }
        // It is called after top hits so the post-search handlers run last, and it checks the gate
        // again itself.
        super.search();
    }

    /**
     * use {@link #search()} instead
     * starts the query of top hits
     */
    @Deprecated
    public void searchTopHits() {
        LOGGER.debug("call of deprecated method - please call search directly");
        search();
    }
    
    /**
     * Sets the intelligentSearchController
     * @param intelligentSearchController the intelligentSearchController
     */
    public void setIntelligentSearchController(
        IIntelligentSearchController intelligentSearchController) {
        this.intelligentSearchController = intelligentSearchController;
    }

    public boolean getIsIntelligentSearch() {
        return intelligentSearchController.isIntelligentSearch();
    }
}
