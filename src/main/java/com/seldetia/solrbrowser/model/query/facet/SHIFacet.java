package com.seldetia.solrbrowser.model.query.facet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One facet of a search response: the facet field (name), the label shown for it and its value
 * counts in response order.
 */
public class SHIFacet implements Serializable {

	private static final long serialVersionUID = -5969171213386046651L;

	private String name;
	/**
	 * The label shown for the facet, set apart from name.
	 */
	private String displayName;
	/** number of values of this facet. */
	private int entriesCount;
	/** number of values shown before the list is expanded. */
	private int defaultDisplayedEntriesCount;
	/**
	 * Starts empty so addCount works without setCounts. setCounts replaces the list.
	 */
	private List<SHIFacetCount> counts = new ArrayList<SHIFacetCount>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getEntriesCount() {
		return entriesCount;
	}

	public void setEntriesCount(int entriesCount) {
		this.entriesCount = entriesCount;
	}

	public int getDefaultDisplayedEntriesCount() {
		return defaultDisplayedEntriesCount;
	}

	public void setDefaultDisplayedEntriesCount(int defaultDisplayedEntriesCount) {
		this.defaultDisplayedEntriesCount = defaultDisplayedEntriesCount;
	}

	public List<SHIFacetCount> getCounts() {
		return counts;
	}

	public void setCounts(List<SHIFacetCount> counts) {
		this.counts = counts;
	}

	public void addCount(SHIFacetCount count) {
		counts.add(count);
	}

	@Override
	public String toString() {
		// Prints for example "color:[red (3), blue (1)]" using SHIFacetCount.toString.
		return name + ":" + counts;
	}
}
