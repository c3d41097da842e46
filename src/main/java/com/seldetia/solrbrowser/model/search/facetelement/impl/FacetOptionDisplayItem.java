package com.seldetia.solrbrowser.model.search.facetelement.impl;

import java.util.Objects;

/**
 * One option of a multi-level facet as shown to the user. The value is the full path of the
 * option from the top level (levels joined with "::"), the level starts at 1; the parameter name
 * is the request parameter that selects the option.
 */
public class FacetOptionDisplayItem {

	private String paramName;
	private String displayName;
	private String value;
	private int level;
	/**
	 * May be null until a count is set.
	 */
	private Long count;
	private boolean active;

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Options are the same when they select the same path with the same parameter, whatever their
	 * count or state.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof FacetOptionDisplayItem)) {
			return false;
		}
		FacetOptionDisplayItem other = (FacetOptionDisplayItem) obj;
		// Objects.equals treats two null names or values as equal.
		return Objects.equals(paramName, other.paramName) && Objects.equals(value, other.value);
	}

	/**
	 * Uses the same two fields as equals. Changing paramName or value while the item is in a hash
	 * set or map makes it unfindable there.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(paramName, value);
	}
}
