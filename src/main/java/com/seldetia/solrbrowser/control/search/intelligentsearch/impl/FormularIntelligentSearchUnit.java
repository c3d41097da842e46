/*
 * Runs a top-hit search when the whole query is a six- or seven-digit number, filtering the
 * configured formular field by that number. searchTopHitsForQuery reads the count limit and checks
 * the shared search controller and the query. It then builds the query with buildQuery and runs it
 * without saving. When the hit count lies strictly between zero and the limit, the response stored
 * on the model facade carries the results plus an exclusion filter from createISFilter; otherwise
 * the stored response is set to null. A query that fails the pattern leaves the stored response
 * untouched.
 */
package com.seldetia.solrbrowser.control.search.intelligentsearch.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.search.intelligentsearch.IIntelligentSearchUnit;
import com.seldetia.solrbrowser.model.intelligentsearch.IntelligentSearchResponse;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.SHIQueryUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class FormularIntelligentSearchUnit extends IntelligentSearchUnit implements IIntelligentSearchUnit {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(FormularIntelligentSearchUnit.class);

	/**
	 * Anchored digits only: "123456" and "1234567" match, while "12345", "12345678" and "123 456"
	 * do not.
	 */
	private static final String formularRegex = "^[0-9]{6,7}$"; //$NON-NLS-1$

	@Override
	public void searchTopHitsForQuery(String sQuery) {
		intelligentSearchLimit = getConfiguration().getInt(
				"com.seldetia.solrbrowser.control.intelligentsearchcontroller.intelligentsearch.countlimit", 20); //$NON-NLS-1$
		SHIQuery isQuery;
		if (searchController == null) {
			LOGGER.error(
					"searchTopHitsForQuery::search controller is null, probably not initialized, intelligent search 'Formular' not executed"); //$NON-NLS-1$
			return;
		}
		if (StringUtil.isNullOrEmpty(sQuery)) {
			LOGGER.warn(
					"searchTopHitsForQuery::query is null or empty, intelligent search for 'Formular' not executed"); //$NON-NLS-1$
			return;
		}
		if (Pattern.matches(formularRegex, sQuery)) {
			isQuery = buildQuery(sQuery);
			SHIQueryResults results = searchController.searchWithoutSave(isQuery);
			// With the default limit of 20, a count of 19 is accepted but 20 or more is not; zero
			// hits also clear the stored response.
			if ((results != null) && results.getHitCount() > 0 && results.getHitCount() < intelligentSearchLimit) {
				IntelligentSearchResponse isResponse = new IntelligentSearchResponse(getName(), results,
						createISFilter(results));
				getModelFacade().setCurrentIntelligentSearchResponse(isResponse);
			} else {
				getModelFacade().setCurrentIntelligentSearchResponse(null);
			}
		}
	}

	/**
	 * Creates an intelligent search filter for the specified results
	 * 
	 * @param results the results
	 * @return the filter
	 */
	private SHIFilterQueryContainer createISFilter(SHIQueryResults results) {
		String idField = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.FTS_ID_FIELD);
		SHIFilterQueryContainer container = new SHIFilterQueryContainer();
		if(results != null && results.getHits() != null) {
			List<String> ids = results.getHits().stream().map(result -> (String) result.getFieldValue(idField))
					.collect(Collectors.toList());
			for (String id : ids) {
				// Each hit's id field value is cast to String, and the filter reads -idField:id,
				// so each listed hit is excluded.
				container.addFilterQueryEntry(new SHIFilterQuery("-" + idField + ":" + id)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return container;
	}

	/**
	 * Build-Method for the query that will be send
	 * 
	 * @param sQuery the query
	 * @return the query to send
	 */
	private SHIQuery buildQuery(String sQuery) {
		SHIQuery isQuery = new SHIQuery(sQuery);
		String filterField = getConfiguration().getStringEntry(propertyPrefix,
				PropertieEntry.IS_FORMULAR_FIELD_NAME);
		String filterValue = sQuery;
		// For a configured field f and query 123456 the filter is f:123456, while the query itself
		// is built from the same number; filterValue is a String, so MessageFormat inserts it
		// without number formatting.
		SHIQueryUtil.addFilterQuery(isQuery, MessageFormat.format("{0}:{1}", filterField, filterValue)); //$NON-NLS-1$
		return isQuery;
	}
}
