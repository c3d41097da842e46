package com.seldetia.solrbrowser.model.query;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Highlighting of one hit: the hit's unique key as name and, per highlighted field, the
 * highlighted snippets.
 */
public class SHIHighlight implements Serializable {

	private static final long serialVersionUID = 6015361493262911826L;

	private String name;
	/**
	 * Keyed by field name. Null until set, with no empty default.
	 */
	private Map<String, List<String>> highlightFields;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, List<String>> getHighlightFields() {
		return highlightFields;
	}

	public void setHighlightFields(Map<String, List<String>> highlightFields) {
		this.highlightFields = highlightFields;
	}
}
