/*
 * Parses free text made of a law name plus section numbers and searches for the matching
 * provision. searchTopHitsForQuery reads the count limit, checks the shared search controller and
 * the input, then calls buildQuery. buildQuery relies on getLawNameAndSection to split the cleaned
 * text into law name, section and an optional preceding section part. The query joins configured
 * fields with AND, caps rows at the limit and adds the configured exclusion filter. A response is
 * stored only when the hit count lies strictly between zero and the limit and is cleared
 * otherwise. Unparseable input returns early and leaves the stored response unchanged.
 */
package com.seldetia.solrbrowser.control.search.intelligentsearch.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.search.intelligentsearch.IIntelligentSearchUnit;
import com.seldetia.solrbrowser.model.intelligentsearch.IntelligentSearchResponse;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;

public class IntelligentSearchVorschriftenUnit extends IntelligentSearchUnit implements IIntelligentSearchUnit {
	private static final ISHILogger LOGGER = ShiLoggerFactory
			.getLogger(IntelligentSearchVorschriftenUnit.class);

	@Override
	public void searchTopHitsForQuery(String sInputQuery) {
		// The limit is read before buildQuery runs, which uses it as the row count, so this order
		// must be kept.
		intelligentSearchLimit = modelFacade.getConfiguration().getInt(
				"com.seldetia.solrbrowser.control.intelligentsearchcontroller.intelligentsearch.countlimit", 20); //$NON-NLS-1$
		SHIQuery isQuery;
		if (searchController == null) {
			LOGGER.error(
					"searchTopHitsForQuery::search controller is null, probably not initialized, intelligent search 'Vorschrift' not executed"); //$NON-NLS-1$
			return;
		}
		if (StringUtil.isNullOrEmpty(sInputQuery)) {
			LOGGER.warn(
					"searchTopHitsForQuery::query is null or empty, intelligent search for 'Vorschrift' not executed"); //$NON-NLS-1$
			return;
		}
		isQuery = buildQuery(sInputQuery);
		if (isQuery == null) {
			// A null query means the input had no law name or too many section parts; the stored
			// response is left as it was.
			return;
		}
		SHIQueryResults results = searchController.searchWithoutSave(isQuery);
		if ((results != null) && results.getHitCount() > 0 && results.getHitCount() < intelligentSearchLimit) {
			IntelligentSearchResponse isResponse = new IntelligentSearchResponse(getName(), results, null);
			getModelFacade().setCurrentIntelligentSearchResponse(isResponse);
		} else {
			getModelFacade().setCurrentIntelligentSearchResponse(null);
		}
	}

	/**
	 * Build-Method for the query that will be send
	 * 
	 * @param input
	 *            the query
	 * 
	 * @return the query to send
	 */
	public SHIQuery buildQuery(String input) {
		String[] lawNameAndSection = getLawNameAndSection(input);
		if (lawNameAndSection == null) {
			return null;
		} else {
			String sLawName = lawNameAndSection[0];
			String sSection = lawNameAndSection[1];
			String sArtges = lawNameAndSection[2];
			SHIQuery isQuery = new SHIQuery();
			String q = ""; //$NON-NLS-1$
			if (!StringUtil.isNullOrEmpty(sSection)) {
				String paranumField = getConfiguration().getStringEntry(propertyPrefix,
						PropertieEntry.TOPHITS_VORSCHRIFTEN_FIELDS_PARANUM);
				q += " AND " + paranumField + ":" + sSection; //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!StringUtil.isNullOrEmpty(sArtges)) {
				String lawField = getConfiguration().getStringEntry(propertyPrefix,
						PropertieEntry.TOPHITS_VORSCHRIFTEN_FIELDS_ART);
				q += " AND " + lawField + ":" + sArtges; //$NON-NLS-1$ //$NON-NLS-2$
			}
			String lawField = getConfiguration().getStringEntry(propertyPrefix,
					PropertieEntry.TOPHITS_VORSCHRIFTEN_FIELDS_LAW);
			q += " AND (" + lawField + ":" + "\"" + sLawName + "\")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Each clause starts with " AND ", so removing the first one yields a valid query;
			// e.g. law bgb, section 433 and no preceding part give paranumField:433 AND
			// (lawField:"bgb").
			q = q.replaceFirst(" AND ", ""); //$NON-NLS-1$ //$NON-NLS-2$
			isQuery.setQ(q);
			// Rows are capped at the limit, matching the upper bound checked on the hit count.
			isQuery.setRows(intelligentSearchLimit);
			// Adds the configured filter queries joined with AND, unless that list is empty or its
			// first entry is empty.
			isQuery = super.setExcludeFilter(isQuery);
			return isQuery;
		}
	}

	/**
	 * @param sInput
	 *            The words for the law
	 * @return an array with law name on 0., section on 1. and a preceding section part on 2. position if found else null
	 */
	protected String[] getLawNameAndSection(String sInput) {
		// Inputs shorter than two characters are rejected before any parsing.
		if (!StringUtil.isNullOrEmpty(sInput) && sInput.length() >= 2) {
			String[] lawNameAndSection;
			// removeFillers lowercases the text and strips article, paragraph and margin-number
			// markers as well as §, quotes and colons, then collapses whitespace.
			String splittedQuery = removeFillers(sInput);
			// Entferne Leerzeichen vor einem abgesetzten Buchstaben
			splittedQuery = splittedQuery.replaceAll("([0-9]+)([\\s]{1})([a-z]{1}([\\s]{1}|$))", "$1$3"); //$NON-NLS-1$
			// At least two letters in a row, umlauts and ß included, must remain; input such as
			// "823 1" returns null.
			if (!splittedQuery.matches(".*[a-zA-Z\u00e4\u00f6\u00fc\u00c4\u00d6\u00dc\u00df]{2,}.*")) { //$NON-NLS-1$
				LOGGER.debug(
						"getLawNameAndParagraph::no law name provided, intelligent search for 'Vorschrift' not executed"); //$NON-NLS-1$
				return null;
			}
			// Space, comma and hyphen all act as separators.
			List<String> splittedQueryParts = StringUtil.split(splittedQuery, new String[] { " ", ",", "-" }, false); //$NON-NLS-1$
			if ((splittedQueryParts == null) || (splittedQueryParts.size() < 1)) {
				LOGGER.warn(
						"getLawNameAndParagraph::query could not be splitted, intelligent search for 'Vorschrift' not executed"); //$NON-NLS-1$
				return null;
			}
			lawNameAndSection = new String[3];
			String lawName = ""; //$NON-NLS-1$
			// With parts P, N1, N2 where N1 and N2 pass the number check, N1 first goes to [1],
			// then moves to [2] when N2 takes [1], so [2] holds the earlier part.
			for (int i = 0; i < splittedQueryParts.size(); ++i) {
				if (StringUtil.isNumberAndMaxOneLetter(splittedQueryParts.get(i))) {
					if (!StringUtil.isNullOrEmpty(lawNameAndSection[1])) {
						// A third qualifying part makes the input ambiguous and ends parsing with
						// null.
						if (!StringUtil.isNullOrEmpty(lawNameAndSection[2])) {
							LOGGER.debug(
									"getLawNameAndParagraph::more than thrre potential section parts, intelligent search for 'Vorschrift' not executed"); //$NON-NLS-1$
							return null;
						}
						lawNameAndSection[2] = lawNameAndSection[1];
					}
					lawNameAndSection[1] = splittedQueryParts.get(i);
				} else {
					// Any other part is appended to the law name in input order, each followed by
					// a space.
					lawName += splittedQueryParts.get(i) + " "; //$NON-NLS-1$
				}
			}
			// The trailing space is trimmed; [1] and [2] stay null when no part passes the number
			// check.
			lawNameAndSection[0] = lawName.trim();
			return lawNameAndSection;
		} else {
			LOGGER.debug(
					"getLawNameAndParagraph::input length < 2 characters, intelligent search for 'Vorschrift' not executed"); //$NON-NLS-1$
			return null;
		}
	}

}
