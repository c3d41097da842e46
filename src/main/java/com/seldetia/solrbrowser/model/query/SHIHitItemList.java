package com.seldetia.solrbrowser.model.query;

import java.util.ArrayList;

/**
 * The hits of one search response in result order, together with the totals Solr reported: the
 * number of all matching documents (which can be larger than the items held), the offset of the
 * first item and the best score.
 */
public class SHIHitItemList extends ArrayList<SHIHitItem> {

	private static final long serialVersionUID = -2391475081296533724L;

	/**
	 * Both stay 0 unless set from the response.
	 */
	private long numFound = 0;
	private long start = 0;
	/**
	 * Null when no max score was reported. toString then leaves it out.
	 */
	private Float maxScore = null;

	public long getNumFound() {
		return numFound;
	}

	public void setNumFound(long numFound) {
		this.numFound = numFound;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public Float getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(Float maxScore) {
		this.maxScore = maxScore;
	}

	@Override
	public String toString() {
		// Gives for example "{numFound=12,start=0,docs=[...]}", with ",maxScore=..." added only
		// when set.
		return "{numFound=" + numFound + ",start=" + start + (maxScore != null ? ",maxScore=" + maxScore : "") + ",docs="
				+ super.toString() + "}";
	}
}
