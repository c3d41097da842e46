/*
 * Holds the title and icon path of a tab entry as plain mutable state; the constructor sets both
 * as given, without checks for null or empty, and each setter replaces one value later.
 */
package com.seldetia.solrbrowser.control.docTab.impl;

import com.seldetia.solrbrowser.control.docTab.IDocTabItem;

/**
 * Tab entry of one further document of the current alias.
 */
public class DocTabItem implements IDocTabItem {
	private String title;
	private String iconPath;

	public DocTabItem(String title, String iconPath) {
		this.title = title;
		this.iconPath = iconPath;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getIconPath() {
		return iconPath;
	}

	@Override
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
}
