/*
 * Builds a tab list from configuration and works out which tab is active for the current view. The
 * first call to getAllTabs or getCurrentTab reads the tab names for the group, or for the default
 * key when no group is set, and fills both the tab list and a view-to-outcome map in one pass.
 * Both are cached, so a group set after that first call is not picked up. getCurrentTab reads the
 * "currentTab" parameter and looks it up in the map.
 */
package com.seldetia.solrbrowser.control.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.model.impl.SHITab;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Returns a list of tabs. Uses the tabNames, label and a corresponding outcome from configuration.
 * Does no interpretation. 
 *  
 */
public class SimpleTabController extends TabControllerAdapter {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SimpleTabController.class);

	private static final String tabDefinitions = "com.seldetia.solrbrowser.control.tabcontroller.tabs";

	/**
	 * The {0} placeholder is filled with the group name or the tab name through MessageFormat.
	 */
	private static final String tabDefinitionsByGroup = "com.seldetia.solrbrowser.control.tabcontroller.tabs.{0}";

	private static final String tabOutcome = "com.seldetia.solrbrowser.control.tabcontroller.outcome.{0}";

	private static final String tabDisplayName = "com.seldetia.solrbrowser.control.tabcontroller.displayName.{0}";

	private static final String tabActiveIn = "com.seldetia.solrbrowser.control.tabcontroller.activein.{0}";

	private String groupName;

	private List<SHITab> currentTabs;

	/**
	 * Maps a view name to the outcome of the tab that should be shown as active there.
	 */
	private Map<String, String> viewToActiveTabMap;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	private boolean hasGroup() {
		return (groupName != null) && !groupName.isEmpty();
	}
	private List<String> getTabNames() {
		List<String> tabNames = super.getConfiguration().getList(
				hasGroup() ? MessageFormat.format(tabDefinitionsByGroup, groupName) : tabDefinitions);
		if (tabNames == null) {
			LOGGER.warn("no tabs are specified " + (hasGroup() ? "for group " + groupName : " for default group"));
			return new ArrayList<String>();
		} else {
			return (tabNames == null) ? new ArrayList<String>() : tabNames;
		}
	}

	@Override
	public List<SHITab> getAllTabs() {
		// The null check makes this build run once per instance; later calls return the same list.
		if (currentTabs == null) {
			currentTabs = new ArrayList<SHITab>();
			viewToActiveTabMap = new HashMap<String, String>();
			List<String> tabNames = getTabNames();
			for (String name : tabNames) {
				currentTabs.add(createTab(name));
				cacheViewToActiveTabMapping(name);
			}
		}
		return currentTabs;
	}

	protected SHITab createTab(String tabName) {
		SHITab tab = new SHITab();
		tab.setTabName(tabName);
		tab.setOutcome(super.getConfiguration().getString(MessageFormat.format(tabOutcome, tabName)));
		tab.setCurrentTab(tab.getOutcome());
		tab.setDisplayName(super.getConfiguration().getString(MessageFormat.format(tabDisplayName, tabName)));

		return tab;
	}

	protected void cacheViewToActiveTabMapping(String tabName) {
		String outcome = super.getConfiguration().getString(MessageFormat.format(tabOutcome, tabName));
		// A tab without an outcome gets no mapping, so no view marks it active.
		if (outcome == null || outcome.isEmpty()) {
			// jump site: no tab is active
		} else {
			List<String> activein = super.getConfiguration().getList(MessageFormat.format(tabActiveIn, tabName));
			// The outcome maps to itself, so its own view activates the tab; extra views come from
			// the activein list. For example, outcome "results" with activein [detail] maps both
			// "results" and "detail" to "results".
			viewToActiveTabMap.put(outcome, outcome);
			if ((activein != null) && !activein.isEmpty()) {
				// A view listed by several tabs keeps the outcome of the last tab in config order,
				// because HashMap.put overwrites.
				for (String view : activein) {
					viewToActiveTabMap.put(view, outcome);
				}
			}
		}

	}

	@Override
	public String getCurrentTab() {
		if (viewToActiveTabMap == null) {
			getAllTabs();
		}
		String currentView = super.getParam("currentTab");
		if ((currentView == null) || currentView.isEmpty()) {
			LOGGER.warn("no view specified");
			return "";
		} else if ((viewToActiveTabMap == null) || viewToActiveTabMap.isEmpty()
				|| !viewToActiveTabMap.containsKey(currentView)) {
			// An unmapped view yields the empty string rather than null.
			return "";
		} else {
			return viewToActiveTabMap.get(currentView);

		}
	}

}
