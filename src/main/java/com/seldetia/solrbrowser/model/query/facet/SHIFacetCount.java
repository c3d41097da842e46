package com.seldetia.solrbrowser.model.query.facet;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One value of a facet with its number of hits. Values of a JSON facet request may carry nested
 * facets (keyed by facet name) that count only the hits having this value.
 */
public class SHIFacetCount implements Serializable {

	private static final long serialVersionUID = 2937591244950716421L;

	private String name;
	private String displayName;
	/**
	 * Null until setCount. The setter takes a primitive long, so it can't be set back to null.
	 */
	private Long count;
	/** true when the value is part of the current filter queries. */
	private boolean active;
	/**
	 * LinkedHashMap keeps sub facets in the order they were put.
	 */
	private Map<String, SHIFacet> subFacets = new LinkedHashMap<String, SHIFacet>();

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

	public Long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Map<String, SHIFacet> getSubFacets() {
		return subFacets;
	}

	public void setSubFacets(Map<String, SHIFacet> subFacets) {
		this.subFacets = subFacets;
	}

	@Override
	public String toString() {
		// Prints "red (3)", or "red (null)" before a count is set.
		return name + " (" + count + ")";
	}
}
