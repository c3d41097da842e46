/*
 * Contract for tree-link items: level, title, document id and folder flag.
 */
package com.seldetia.solrbrowser.model.link.impl;

public interface INavigableLinkItem {

	void setLevel(String level);

	String getLevel();

	String getTitle();

	String getDocId();

	void setTitle(String title);

	boolean isFolder();

	void setFolder(boolean isFolder);

}
