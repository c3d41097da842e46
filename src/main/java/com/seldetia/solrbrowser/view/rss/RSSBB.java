package com.seldetia.solrbrowser.view.rss;

import com.seldetia.solrbrowser.control.rss.IRSSController;
import com.seldetia.solrbrowser.model.rss.RSSItem;

import java.util.List;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Backingbean to rss info controller
 */
public class RSSBB {

    private IRSSController rssController; // rss info controller

    /**
     * Returns false, if the rss info reader is not queried for new RSS items
     * @return true, if new RSS items are loaded; otherwise false
     */
    public boolean getIsRSSItemsLoaded() {
        // Delegates to the controller; false means the reader has not been queried yet.
        return rssController.getIsRSSItemsLoaded();
    }

    /**
     * load RSS news (if not loaded yet)
     */
    public void loadRSSItems() {
        // The request is read from the current JSF context, so this must run during a faces
        // request; the controller gets the session, not the request.
        HttpServletRequest request = (HttpServletRequest) FacesContext
                .getCurrentInstance().getExternalContext().getRequest();
        rssController.loadRSSItems(request.getSession());
    }

    /**
     * Returns the RSS items of the news
     * @return the RSS items of the news
     */
    public List<RSSItem> getItems() {
        return rssController.getItems();
    }

    /**
     * Sets the rss info controller to backing bean
     * 
     * @param rssController
     *            the rss info controller
     */
    public void setRssController(IRSSController rssController) {
        // Must be set before any getter or loadRSSItems is called, or they throw.
        this.rssController = rssController;
    }

}
