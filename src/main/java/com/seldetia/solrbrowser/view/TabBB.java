/*
 * Backing bean that forwards each current-tab and tab-list query to the injected tab controller on
 * every call, with no caching.
 */
package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.control.ITabController;
import com.seldetia.solrbrowser.model.impl.SHITab;

import java.util.List;

/**
 * Backing bean for tabs fragment.
 * 
 */
public class TabBB {
	/**
	 * Must be set through setTabController before either getter is called.
	 */
	private ITabController tabController;

	public String getCurrentTab() {
		return tabController.getCurrentTab();
	}

	public List<SHITab> getTabs() {
		return tabController.getAllTabs();
	}

	public ITabController getTabController() {
		return tabController;
	}

	public void setTabController(ITabController tabController) {
		this.tabController = tabController;
	}
}
