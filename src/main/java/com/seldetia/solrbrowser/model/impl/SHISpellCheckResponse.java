package com.seldetia.solrbrowser.model.impl;

import java.io.Serializable;
import java.util.List;

/**
 * Spell check part of a search response: one suggestion per misspelt token of the query and the
 * collated (fully corrected) query, if Solr built one.
 */
public class SHISpellCheckResponse implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored or session-serialized instances readable after
	 * compatible changes. Change it only when the serialized form really breaks.
	 */
	private static final long serialVersionUID = -2556513497913950735L;

	private String collatedResult;
	/**
	 * This is null until set, not an empty list. The setter keeps the caller's list by reference,
	 * so later changes to that list show here.
	 */
	private List<Suggestion> suggestions;

	public String getCollatedResult() {
		return collatedResult;
	}

	public void setCollatedResult(String collatedResult) {
		this.collatedResult = collatedResult;
	}

	public List<Suggestion> getSuggestions() {
		return suggestions;
	}

	public void setSuggestions(List<Suggestion> suggestions) {
		this.suggestions = suggestions;
	}

	/**
	 * The alternatives for one token of the query, with their position in the query and their
	 * frequencies in the index.
	 */
	public static class Suggestion implements Serializable {

		private static final long serialVersionUID = 8741936125036187543L;

		private String token;
		private int numFound;
		/**
		 * Nothing here checks that startOffset is at most endOffset, or that either lies inside
		 * the query.
		 */
		private int startOffset;
		private int endOffset;
		private int originalFrequency;
		/**
		 * Nothing here keeps alternatives and alternativeFrequencies the same length.
		 */
		private List<String> alternatives;
		private List<Integer> alternativeFrequencies;

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public int getNumFound() {
			return numFound;
		}

		public void setNumFound(int numFound) {
			this.numFound = numFound;
		}

		public int getStartOffset() {
			return startOffset;
		}

		public void setStartOffset(int startOffset) {
			this.startOffset = startOffset;
		}

		public int getEndOffset() {
			return endOffset;
		}

		public void setEndOffset(int endOffset) {
			this.endOffset = endOffset;
		}

		public int getOriginalFrequency() {
			return originalFrequency;
		}

		public void setOriginalFrequency(int originalFrequency) {
			this.originalFrequency = originalFrequency;
		}

		public List<String> getAlternatives() {
			return alternatives;
		}

		public void setAlternatives(List<String> alternatives) {
			this.alternatives = alternatives;
		}

		public List<Integer> getAlternativeFrequencies() {
			return alternativeFrequencies;
		}

		public void setAlternativeFrequencies(List<Integer> alternativeFrequencies) {
			this.alternativeFrequencies = alternativeFrequencies;
		}
	}
}
