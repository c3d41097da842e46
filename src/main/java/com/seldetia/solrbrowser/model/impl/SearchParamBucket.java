package com.seldetia.solrbrowser.model.impl;

import java.io.Serializable;
import java.util.Map;

/**
 * A saved search: its id, the name the user gave it, the date it was saved and the search
 * parameters (name to value) needed to run it again.
 */
public class SearchParamBucket implements Serializable {

	private static final long serialVersionUID = -1450232858573219843L;

	private String id;
	private String name;
	/**
	 * The date is kept as text. Its format is whatever the saving code wrote, and it is never
	 * parsed here.
	 */
	private String saveDate;
	private Map<String, String> params;

	/** An empty bucket, filled through its setters (the search agent page's bean searchAgentBucket). */
	public SearchParamBucket() {
	}

	/**
	 * This leaves id and saveDate null. The params map is kept by reference, so later changes to
	 * it change the saved search.
	 */
	public SearchParamBucket(String name, Map<String, String> params) {
		this.name = name;
		this.params = params;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSaveDate() {
		return saveDate;
	}

	public void setSaveDate(String saveDate) {
		this.saveDate = saveDate;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
