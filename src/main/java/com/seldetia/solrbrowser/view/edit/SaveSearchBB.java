/*
 * Backing bean that forwards the save, update and delete actions to an injected
 * ISaveSearchController; setController must run before any action is called.
 */
package com.seldetia.solrbrowser.view.edit;

import com.seldetia.solrbrowser.SHIBase;

public class SaveSearchBB extends SHIBase {

    private ISaveSearchController controller;

    public ISaveSearchController getController() {
        return controller;
    }

    public void setController(ISaveSearchController controller) {
        this.controller = controller;
    }

    public void saveSearch() {
        // conf is not declared here, so it is inherited from SHIBase and passed through unchanged.
        controller.saveSearch(conf);
    }

    public void updateSearch() {
        controller.updateSearch();
    }

    public void deleteSearch() { controller.deleteSearch(); }
}
