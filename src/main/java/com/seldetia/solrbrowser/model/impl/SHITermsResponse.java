package com.seldetia.solrbrowser.model.impl;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Terms component part of a search response: per field the indexed terms with their document
 * frequencies, in the order Solr returned them.
 */
public class SHITermsResponse implements Serializable {

	private static final long serialVersionUID = 1389562027417342652L;

	/**
	 * This is null until set. Each field's list is held as given, so the Solr order survives only
	 * if the caller's map and lists keep it.
	 */
	private Map<String, List<SHITerm>> termMap;

	public Map<String, List<SHITerm>> getTermMap() {
		return termMap;
	}

	public void setTermMap(Map<String, List<SHITerm>> termMap) {
		this.termMap = termMap;
	}

	/**
	 * One indexed term and the number of documents containing it.
	 */
	public static class SHITerm implements Serializable {

		private static final long serialVersionUID = -6211813722867263407L;

		private String term;
		/**
		 * A long, so document counts beyond the int range fit.
		 */
		private long frequency;

		public SHITerm(String term, long frequency) {
			this.term = term;
			this.frequency = frequency;
		}

		public String getTerm() {
			return term;
		}

		public void setTerm(String term) {
			this.term = term;
		}

		public long getFrequency() {
			return frequency;
		}

		public void setFrequency(long frequency) {
			this.frequency = frequency;
		}
	}
}
