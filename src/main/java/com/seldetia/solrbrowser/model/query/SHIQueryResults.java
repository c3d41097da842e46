/*
 * Holds the result of one search: the hit list, several kinds of facet results, highlights, pivot
 * fields, spellcheck and terms responses, and metadata such as hit count, start offset, maximum
 * score, query time and status. It only stores what a caller sets. Most collections stay null
 * until set, except the pivot list, which starts empty. Name lookups scan the matching facet list
 * from the start and stop at the first match.
 */
package com.seldetia.solrbrowser.model.query;

import com.seldetia.solrbrowser.model.impl.SHISpellCheckResponse;
import com.seldetia.solrbrowser.model.impl.SHITermsResponse;
import com.seldetia.solrbrowser.model.query.facet.SHIFacet;
import com.seldetia.solrbrowser.model.query.facet.SHIRangesFacet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SHIQueryResults {
	// items
	private SHIHitItemList hits;
	private List<SHIFacet> facets;
	private List<SHIFacet> limitingFacets;
	private List<SHIFacet> facetDates;
	private List<SHIRangesFacet> facetRanges;
	private List<SHIHighlight> highlights;
	private Map<String, Integer> facetQuery = null;

	// spellcheck
	private SHISpellCheckResponse spellResponse = null;

	// terms
	private SHITermsResponse termsResponse = null;

	/**
	 * Starts as an empty list, so callers get a list even when no pivot data was set.
	 */
	private List<SHIPivotField> shiPivotField = new ArrayList<SHIPivotField>();

	// meta
	private long hitCount;
	private long hitStart;
	/**
	 * Boxed so that it can stay null when no maximum score was set.
	 */
	private Float hitMaxScore;
	private int QTime;
	private int status;
	private Map<String, Map<String, Object>> header;

	// setter - getter
	public List<SHIFacet> getFacets() {
		return facets;
	}

	public void setFacets(List<SHIFacet> facets) {
		this.facets = facets;
	}

	/**
	 * Returns the first facet whose name equals the argument, or null when the list is unset or
	 * nothing matches.
	 */
	public SHIFacet getFacet(String name) {
		if (facets == null)
			return null;

		for (SHIFacet f : facets) {
			if (f.getName().equals(name)) {
				return f;
			}
		}

		return null;
	}

	public SHIHitItemList getHits() {
		return hits;
	}

	public void setHits(SHIHitItemList hits) {
		this.hits = hits;
	}

	public List<SHIHighlight> getHighlights() {
		return highlights;
	}

	public void setHighlights(List<SHIHighlight> highlights) {
		this.highlights = highlights;
	}

	public Map<String, Map<String, List<String>>> getMapHighlights() {
		// Builds a new map from each highlight's name to its per-field lists. An unset list gives
		// an empty map rather than null, and a repeated name keeps the last entry.
		Map<String, Map<String, List<String>>> map = new HashMap<String, Map<String, List<String>>>();

		if (highlights == null)
			return map;

		for (SHIHighlight shiHighlight : highlights) {
			map.put(shiHighlight.getName(), shiHighlight.getHighlightFields());
		}

		return map;
	}

	public long getHitCount() {
		return hitCount;
	}

	public void setHitCount(long hitCount) {
		this.hitCount = hitCount;
	}

	public Map<String, Map<String, Object>> getHeader() {
		return header;
	}

	public void setHeader(Map<String, Map<String, Object>> header) {
		this.header = header;
	}

	public long getHitStart() {
		return hitStart;
	}

	public void setHitStart(long hitStart) {
		this.hitStart = hitStart;
	}

	public Float getHitMaxScore() {
		return hitMaxScore;
	}

	public void setHitMaxScore(Float hitMaxScore) {
		this.hitMaxScore = hitMaxScore;
	}

	public int getQTime() {
		return QTime;
	}

	public void setQTime(int qTime) {
		QTime = qTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<SHIFacet> getLimitingFacets() {
		return limitingFacets;
	}

	public void setLimitingFacets(List<SHIFacet> limitingFacets) {
		this.limitingFacets = limitingFacets;
	}

	public SHIFacet getLimitingFacet(String name) {
		// Uses the same first-match lookup as getFacet, over limitingFacets.
		if (limitingFacets == null)
			return null;

		for (SHIFacet f : limitingFacets) {
			if (f.getName().equals(name)) {
				return f;
			}
		}

		return null;
	}

	public List<SHIFacet> getFacetDates() {
		return facetDates;
	}

	public void setFacetDates(List<SHIFacet> facetDates) {
		this.facetDates = facetDates;
	}

	public SHIFacet getFacetDate(String name) {
		// Uses the same first-match lookup as getFacet, over facetDates.
		if (facetDates == null)
			return null;

		for (SHIFacet f : facetDates) {
			if (f.getName().equals(name)) {
				return f;
			}
		}

		return null;
	}

	public List<SHIRangesFacet> getFacetRanges() {
		return facetRanges;
	}

	public void setFacetRanges(List<SHIRangesFacet> facetRanges) {
		this.facetRanges = facetRanges;
	}

	public Map<String, Integer> getFacetQuery() {
		return facetQuery;
	}

	public void setFacetQuery(Map<String, Integer> facetQuery) {
		this.facetQuery = facetQuery;
	}

	public SHISpellCheckResponse getSpellResponse() {
		return spellResponse;
	}

	public void setSpellResponse(SHISpellCheckResponse spellResponse) {
		this.spellResponse = spellResponse;
	}

	public SHITermsResponse getTermsResponse() {
		return termsResponse;
	}

	public void setTermsResponse(SHITermsResponse termsResponse) {
		this.termsResponse = termsResponse;
	}

	public List<SHIPivotField> getShiPivotField() {
		return shiPivotField;
	}

	public void setShiPivotField(List<SHIPivotField> shiPivotField) {
		this.shiPivotField = shiPivotField;
	}

}
