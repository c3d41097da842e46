/*
 * Holds the name of an intelligent search together with its query results and its filter query
 * container. The constructor fixes all three fields and the class exposes them through getters
 * only. The constructor checks none of its arguments, so any of them may be null.
 */
package com.seldetia.solrbrowser.model.intelligentsearch;

import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

public class IntelligentSearchResponse {

	private final String intelliSearchName;
	private final SHIQueryResults results;
	private final SHIFilterQueryContainer fq;

	public IntelligentSearchResponse(String intelliSearchName, SHIQueryResults results,
			SHIFilterQueryContainer fq) {
		super();
		this.intelliSearchName = intelliSearchName;
		this.results = results;
		this.fq = fq;
	}

	public SHIQueryResults getResults() {
		return this.results;
	}

	public SHIFilterQueryContainer getFq() {
		return this.fq;
	}

	public String getIntelliSearchName() {
		return this.intelliSearchName;
	}
}
