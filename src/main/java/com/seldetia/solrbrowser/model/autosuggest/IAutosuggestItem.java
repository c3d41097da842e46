package com.seldetia.solrbrowser.model.autosuggest;

/**
 * One entry of the structured autosuggest: a plain suggestion, or (facet flag set) a facet
 * heading with its hit count or a document below it (count -1).
 */
public interface IAutosuggestItem {

	/**
	 * @return the text shown
	 */
	String getTitle();

	/**
	 * @return the link the entry leads to
	 */
	String getLink();

	/**
	 * @return true for facet headings and documents, false for plain suggestions
	 */
	boolean getIsFacet();

	/**
	 * @return hit count of a facet heading; -1 for documents and suggestions
	 */
	int getFacetCount();
}
