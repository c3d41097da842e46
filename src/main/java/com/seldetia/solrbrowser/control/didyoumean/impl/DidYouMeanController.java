package com.seldetia.solrbrowser.control.didyoumean.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.didyoumean.IDidYouMeanController;
import com.seldetia.solrbrowser.model.impl.SHISpellCheckResponse;
import com.seldetia.solrbrowser.model.intelligentsearch.IntelligentSearchResponse;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.ArrayList;
import java.util.List;

public class DidYouMeanController extends Controller implements IDidYouMeanController {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DidYouMeanController.class);

	@Override
	public List<String> getDidYouMean() {
		final SHIQueryResults queryResponse = getResponse();
		final IntelligentSearchResponse isResponse = getIntelligentSearchResponse();

		SHIQueryResults isResults = null;
		if (isResponse != null) {
			isResults = isResponse.getResults();
		}

		if (shouldAbortExecutionFor(queryResponse, isResults)) {
			LOGGER.debug("execution aborted normally");
			return new ArrayList<>();
		}

		// Safe to dereference here because shouldAbortExecutionFor returned true for a null
		// response.
		final SHISpellCheckResponse spellCheckResponse = queryResponse.getSpellResponse();
		// An empty suggestion list is checked here so that extractSpellCheckSuggestions can read
		// the first element without an index error.
		if (spellCheckResponse != null && spellCheckResponse.getSuggestions() != null && !spellCheckResponse.getSuggestions().isEmpty()) {
			return extractSpellCheckSuggestions(spellCheckResponse);
		} else {
			LOGGER.debug("no spellcheck response is available");
			return new ArrayList<>();
		}
	}

	/**
	 * extension point to define when this controller will simply not execute,
	 * e.g. because the main response is missing or one of the responses already
	 * has hits.
	 * 
	 * 
	 * @param response
	 *            the main solr response
	 * @param intelligentResponse
	 *            the search wrapper response
	 * @return true if execution should be aborted (no spellcheck suggestion will
	 *         be created)
	 */
	protected boolean shouldAbortExecutionFor(SHIQueryResults response, SHIQueryResults intelligentResponse) {
		// Suggestions are produced only when the main response exists and neither it nor the
		// intelligent search results have any hits.
		return response == null || (response.getHits() != null && response.getHitCount() > 0)
				|| (intelligentResponse != null && intelligentResponse.getHits() != null && intelligentResponse.getHitCount() > 0);
	}

	/**
	 * extracts the alternatives of the first suggestion of the spell check
	 * response.
	 * 
	 * @param response
	 *            the response that contains the spellcheck suggestions
	 * @return the alternatives of the first suggestion
	 */
	protected List<String> extractSpellCheckSuggestions(SHISpellCheckResponse response) {
		final List<SHISpellCheckResponse.Suggestion> sugList = response.getSuggestions();
		// Only the first suggestion is used; the alternatives of any further suggestions are
		// ignored.
		final SHISpellCheckResponse.Suggestion suggest = sugList.get(0);
		final List<String> alternatives = suggest.getAlternatives();
		// The returned list belongs to the suggestion object, so changes by the caller affect the
		// response.
		return alternatives;
	}

}
