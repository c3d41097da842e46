package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.control.OutlookTabController;

/**
 * Class link business logic to presentation layer for tabPage handling.
 * 
 */
public class OutlookTabBB {
    /**
     * Controller for handling tabPage functionality.
     */
    private OutlookTabController outlookTabController;

    /**
     * Returns the controller that handles tab registration and the active-tab check.
     */
    public OutlookTabController getOutlookTabController() {
        return outlookTabController;
    }

    /**
     * Setter needed for spring bean management.
     * 
     * @param pOutlookTabController
     */
    public void setOutlookTabController(final OutlookTabController pOutlookTabController) {
        outlookTabController = pOutlookTabController;
    }

    /**
     * Register the given tab in backend.
     * 
     * @param pTabid
     *            The id given by jsf.
     */
    public void register(final String pTabid) {
        outlookTabController.register(pTabid);
    }

    /**
     * Check if the given tab is active.
     * 
     * @param pTabid
     *            The id given by jsf.
     * @return Whether the tab is active.
     */
    public boolean isActive(final String pTabid) {
        return outlookTabController.isActive(pTabid);
    }

}
