package com.seldetia.solrbrowser.view.search;

import com.seldetia.solrbrowser.control.search.ILatestSearchController;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * LatestSearchBB: View-Backing-Bean for latestSearchesDisplay
 */
public class LatestSearchBB {

    private ILatestSearchController latestSearchController;

    /**
     * @return the latestSearchController
     */
    public ILatestSearchController getLatestSearchController() {
        return latestSearchController;
    }

    /**
     * @param latestSearchController
     *            the latestSearchController to set
     */
    public void setLatestSearchController(
        ILatestSearchController latestSearchController) {
        this.latestSearchController = latestSearchController;
    }

    /**
     * starts the query of latest searches
     */
    public void search() {
        // Queries all documents via "*:*" without storing this query among the latest searches.
        getLatestSearchController().searchWithoutSave(new SHIQuery("*:*"));
    }

    /**
     * returns the size of latest searches
     * @return the size of latest searches
     */
    public int getSize() {
        return getLatestSearchController().getSize();
    }

    /**
     * returns items of latest searches
     * @return items of latest searches
     */
    public List<Map<String, Collection<Object>>> getItems() {
        return getLatestSearchController().getItems();
    }

    /**
     * returns the number of entries to display (will be limited)
     * @return the number of entries to display (will be limited)
     */
    public int getDisplayEntries() {
        // Caps the count at the configured maximum, e.g. size 12 with maximum 5 gives 5, size 3
        // gives 3.
        return getSize() > getLatestSearchController().getMaxDisplayedEntries() 
            ? getLatestSearchController().getMaxDisplayedEntries() : getSize();
    }

    /**
     * returns true, if the search result size is greater than the limit number of entries to display
     * @return true, if the search result size is greater than the limit number of entries to display
     */
    public boolean getIsDisplayMore() {
        // Taken from the controller, not derived from getSize and the maximum here, so it may
        // disagree with getDisplayEntries.
        return getLatestSearchController().getIsDisplayMore();
    }

    /**
     * returns the latest search filter as string
     * @return the latest search filter as string
     */
    public String getFq() {
        return getLatestSearchController().getFq();
    }
}
