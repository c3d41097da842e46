package com.seldetia.solrbrowser.model.collection;

/**
 * Kind of the items a user list holds (documents for document history and favourites, searches
 * for search history). The value is stored with each item (e.g. as notesType) and used in ids.
 */
public enum ListItemType {
	/**
	 * These lower-case forms are what stored items and ids contain, so changing one breaks the
	 * match with existing data.
	 */
	DOCUMENT("document"),
	SEARCH("search");

	private final String value;

	private ListItemType(String value) {
		this.value = value;
	}

	/**
	 * The stored form of the type, e.g. "document".
	 */
	public String get() {
		return value;
	}
}
