/*
 * Holds the settings of one tab as a mutable bean: a tab name, current tab, outcome, display name,
 * user name and password, plus accessible and internal flags. The constructor sets every string to
 * an empty string rather than null, sets accessible to false and sets internal to true. A freshly
 * built tab therefore reads as internal and not accessible, with blank text. Each setter stores
 * its argument as given, including null, and each getter returns the stored value unchanged.
 */
package com.seldetia.solrbrowser.model.impl;

public class SHITab {

	private String tabName;

	private boolean isAccessible;

	private boolean isInternal;

	private String currentTab;

	private String outcome;

	private String displayName;

	private String userName;

	private String password;

	public SHITab() {
		this.tabName = "";
		this.isAccessible = false;
		this.isInternal = true;
		this.currentTab = "";
		this.outcome = "";
		this.displayName = "";
		this.userName = "";
		this.password = "";
	}

	public String getTabName() {
		return this.tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public boolean isAccessible() {
		return this.isAccessible;
	}

	public void setAccessible(boolean isAccessible) {
		this.isAccessible = isAccessible;
	}

	public String getCurrentTab() {
		return this.currentTab;
	}

	public void setCurrentTab(String currentTab) {
		this.currentTab = currentTab;
	}

	public String getOutcome() {
		return this.outcome;
	}

	public void setOutcome(String outcome) {
		this.outcome = outcome;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isInternal() {
		return this.isInternal;
	}

	public void setInternal(boolean isInternal) {
		this.isInternal = isInternal;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
}
