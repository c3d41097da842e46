/*
 * Immutable holder for one autosuggest entry: all four fields are final, set once in the
 * constructor, and each getter returns its argument unchanged.
 */
package com.seldetia.solrbrowser.model.autosuggest;

/**
 * Simple autosuggest entry holding its values as given.
 */
public class AutosuggestItemImpl implements IAutosuggestItem {

	private final String title;
	private final String link;
	private final boolean isFacet;
	private final int facetCount;

	/**
	 * Arguments are stored without checks, so callers must pass -1 as facetCount for documents and
	 * plain suggestions to keep the interface's rule.
	 */
	public AutosuggestItemImpl(String title, String link, boolean isFacet, int facetCount) {
		this.title = title;
		this.link = link;
		this.isFacet = isFacet;
		this.facetCount = facetCount;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getLink() {
		return link;
	}

	@Override
	public boolean getIsFacet() {
		return isFacet;
	}

	@Override
	public int getFacetCount() {
		return facetCount;
	}
}
