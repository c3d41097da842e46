/*
 * Appends "*" to the query text so its last term matches as a prefix, e.g. "haus" becomes "haus*".
 * A null query, null text or text already ending in "*" is left alone, so repeated calls add only
 * one star.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

/**
 * This class is for rechts Trunkierung
 * 
 * 
 */
public class RechtstrunkiertQueryEnhancer extends Controller implements ISHIQueryEnhancer {

	private String name = "RechtstrunkiertQueryEnhancer";

	@Override
	public void enhance(SHIQuery query) {
		if (query != null && query.getQ() != null && !query.getQ().endsWith("*")) {
			query.setQ(query.getQ() + "*");
		}
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;

	}

}
