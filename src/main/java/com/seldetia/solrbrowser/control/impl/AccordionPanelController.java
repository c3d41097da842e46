package com.seldetia.solrbrowser.control.impl;

import com.seldetia.solrbrowser.control.Controller;

import javax.annotation.PostConstruct;

/**
 * Controller holding the active tab of the accordion panel.
 */
public class AccordionPanelController extends Controller {

	/** Active tab in accordion panel. */
	private int activeTab = 0;

	/**
	 * Initialise controller.
	 */
	@PostConstruct
	public void init() {
		// Restores the initially open tab from configuration, falling back to the first tab (0).
		activeTab = getConfiguration().getInt("outlook.tab.active", 0);
	}

	/**
	 * Get index of current active tab.
	 *
	 * @return Index of active tab in accordion panel
	 */
	public int getActiveTab() {
		return activeTab;
	}

	/**
	 * Set active tab in accordion panel.
	 *
	 * @param activeTab
	 *        Index of tab to activate
	 */
	public void setActiveTab(int activeTab) {
		// The index is not range-checked against the number of tabs.
		this.activeTab = activeTab;
	}
}
