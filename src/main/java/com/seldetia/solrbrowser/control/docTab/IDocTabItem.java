/*
 * Title and icon path of one document tab entry, both readable and writable.
 */
package com.seldetia.solrbrowser.control.docTab;

public interface IDocTabItem {
	String getTitle();
	void setTitle(String title);
	String getIconPath();
	void setIconPath(String iconPath);
}
