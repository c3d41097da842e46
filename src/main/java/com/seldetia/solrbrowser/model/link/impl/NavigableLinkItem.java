package com.seldetia.solrbrowser.model.link.impl;

/**
 * A link item placed in a user-arranged tree (e.g. favourites with folders); the level is the
 * dotted position of the entry, such as "1.2.3".
 */
public class NavigableLinkItem extends LinkItem implements INavigableLinkItem {

	/**
	 * A string, never parsed. Depth is dots plus one, for example 3 for "1.2.3".
	 */
	private String level;
	/**
	 * false by default, so an entry is a leaf unless marked.
	 */
	private boolean folder;

	@Override
	public String getLevel() {
		return level;
	}

	@Override
	public void setLevel(String level) {
		this.level = level;
	}

	@Override
	public boolean isFolder() {
		return folder;
	}

	@Override
	public void setFolder(boolean isFolder) {
		this.folder = isFolder;
	}
}
