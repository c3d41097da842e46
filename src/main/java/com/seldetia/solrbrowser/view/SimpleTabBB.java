/*
 * Backing bean that fetches the tab list and the current tab from the tab controller once each and
 * then returns the stored answers for the rest of the bean's life.
 */
package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.control.ITabController;
import com.seldetia.solrbrowser.control.impl.ParamController;
import com.seldetia.solrbrowser.model.impl.SHITab;

import java.util.List;

import javax.faces.context.FacesContext;

/**
 * Backing bean providing the tabs and the current tab.
 * 
 */
public class SimpleTabBB {
	private ParamController paramControl;
	private ITabController tabController;
	private List<SHITab> tabs;
	private String currentTab = null;

	public String getCurrentTab() {
		if (currentTab == null) {
			// The current view id is stored as the "currentTab" param on paramControl before the
			// tab controller is asked. The answer is cached, so later calls return it even if the
			// view changes.
			paramControl.setParam("currentTab", FacesContext.getCurrentInstance().getViewRoot().getViewId());
			currentTab = tabController.getCurrentTab();
		}
		return currentTab;
	}

	public List<SHITab> getTabs() {
		// Fetched on the first call; a null answer from the controller means it is fetched again
		// next time.
		if (tabs == null) {
			tabs = tabController.getAllTabs();
		}

		return tabs;
	}

	public void setParamController(ParamController paramController) {
		paramControl = paramController;
	}

	public void setTabController(ITabController tabController) {
		this.tabController = tabController;
	}
}
