package com.seldetia.solrbrowser.control.search.intelligentsearch.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.search.impl.ASearchController;
import com.seldetia.solrbrowser.control.search.intelligentsearch.IIntelligentSearchController;
import com.seldetia.solrbrowser.control.search.intelligentsearch.IIntelligentSearchUnit;
import com.seldetia.solrbrowser.model.intelligentsearch.IntelligentSearchResponse;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class IntelligentSearchController extends ASearchController implements IIntelligentSearchController {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(IntelligentSearchController.class);

	private List<IIntelligentSearchUnit> unitList;

	/**
	 * On paging, either deletes the current intelligent search response or
	 * returns its cached results, depending on configuration. Otherwise the
	 * response is reset and the intelligent search units are executed for the
	 * current query.
	 */
	@Override
	protected SHIQueryResults search(SHIQuery emptyQuery, boolean shouldSave, Map<String, Object> config) {
		// Any non-zero "start" means the user is paging beyond the first page.
		int paging;
		boolean deleteOnPaging = getConfiguration().getBooleanEntry(propertyPrefix,
				PropertieEntry.SEARCH_INTELLIGENT_DELETE_ON_PAGING);
		try {
			// A missing or non-numeric "start" is treated as the first page.
			paging = Integer.parseInt(super.getParam("start")); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			paging = 0;
		}
		if (!StringUtil.isNullOrEmpty(super.getParam("start")) && paging != 0) { //$NON-NLS-1$
			if (deleteOnPaging) {
				// With delete-on-paging, top hits are shown only on the first page.
				deleteIntelligentSearchResponse();
				return null;
			}
			// Otherwise the response cached from the first page is shown again, so units are not
			// rerun while paging.
			IntelligentSearchResponse isResponse = getIntelligentSearchResponse();
			if (isResponse == null) {
				return null;
			} else {
				return isResponse.getResults();
			}
		} else {
			// A fresh search first clears the old response so a stale one cannot be returned.
			deleteIntelligentSearchResponse();
			boolean extSearchParam = StringUtil.getBoolean(super.getParam("extendedSearch"), false); //$NON-NLS-1$
			boolean extSearchProperty = getConfiguration().getBooleanEntry(propertyPrefix,
					PropertieEntry.SEARCH_EXTENDED_DISABLE_INTSEARCH_BY_EXTSEARCH);
			// The request parameter wins; without it the configured property decides whether
			// extended search suppresses intelligent search.
			boolean withoutBestsearchParam = StringUtil.getBoolean(super.getParam("withoutBestsearch"), //$NON-NLS-1$
					extSearchProperty);
			// Intelligent search is skipped only when extended search is on and suppression
			// applies.
			if (extSearchParam && withoutBestsearchParam) {
				return null;
			} else {
				String query = super.getParam("search"); //$NON-NLS-1$
				// we must check if this method was called from simple search or from parameters, try
				// both
				if (StringUtils.isBlank(query)) {
					query = super.getParam("ext__text"); //$NON-NLS-1$
				}
				if (StringUtils.isNotBlank(query)) {
					return searchTopHits(query);
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * search top hits with empty query
	 */
	@Override
	public void searchTopHits() {
		searchAndEnhanceFields(null, true, null);
	}

	/**
	 * Execute search for top hits with given query
	 * 
	 * @param sQuery
	 */
	private SHIQueryResults searchTopHits(String sQuery) {
		// Units run in list order and the first one that publishes a response wins; later units
		// are not called.
		for (int i = 0; i < unitList.size(); i++) {
			unitList.get(i).searchTopHitsForQuery(sQuery);
			IntelligentSearchResponse isResponse = super.getIntelligentSearchResponse();
			if (isResponse != null) {
				return isResponse.getResults();
			}
		}
		return null;
	}

	/**
	 * @return the qs value of the current search query
	 */
	@Override
	public String getQueryString() {
		// With no "search" parameter the configured placeholder text is returned instead.
		if (StringUtil.isNullOrEmpty(super.getParam("search"))) { //$NON-NLS-1$
			return getConfiguration().getString("com.seldetia.solrbrowser.control.searchcontroller.default.search.placeholder"); //$NON-NLS-1$
		} else {
			return super.getParam("search"); //$NON-NLS-1$
		}
	}

	/**
	 * Entries that do not implement the unit interface are dropped without a log message.
	 */
	@Override
	/**
	 * Run through the given list and keep the intelligent search units
	 */
	public void setUnitList(List<Object> unitList) {
		// On null or empty input the previous list stays in place.
		if (unitList == null || unitList.isEmpty()) {
			LOGGER.error(
					"setUnitList::no search units set in faces-config.xml"); //$NON-NLS-1$
			return;
		}
		this.unitList = new ArrayList<>();
		for (int i = 0; i < unitList.size(); i++) {
			if (unitList.get(i) instanceof IIntelligentSearchUnit) {
				this.unitList.add((IIntelligentSearchUnit) unitList.get(i));
			}
		}
	}

	/**
	 * @return true if intelligent search should be used
	 */
	@Override
	public boolean isIntelligentSearch() {
		// Master switch, on by default.
		if (!super.getConfiguration().getBoolean(
				"com.seldetia.solrbrowser.control.intelligentsearchcontroller.activateintelligentsearch", true)) { //$NON-NLS-1$
			return false;
		}
		List<String> activateIntelligentSearchProperties = super.getConfiguration()
				.getList("com.seldetia.solrbrowser.control.intelligentsearchcontroller.activateintelligentsearch.fq"); //$NON-NLS-1$
		// With no filter-query patterns configured intelligent search is always allowed.
		if (activateIntelligentSearchProperties == null || activateIntelligentSearchProperties.size() < 1) {
			return true;
		}
		for (int i = 0; i < activateIntelligentSearchProperties.size(); i++) {
			// "newfq" takes precedence over "fqs"; each configured value is matched literally and
			// case-insensitively as a substring.
			if (!StringUtil.isNullOrEmpty((super.getParam("newfq")))) { //$NON-NLS-1$
				if (Pattern
						.compile(Pattern.quote(activateIntelligentSearchProperties.get(i)), Pattern.CASE_INSENSITIVE)
						.matcher(super.getParam("newfq")).find()) { //$NON-NLS-1$
					return true;
				}
			} else if (!StringUtil.isNullOrEmpty((super.getParam("fqs")))) { //$NON-NLS-1$
				if (Pattern
						.compile(Pattern.quote(activateIntelligentSearchProperties.get(i)), Pattern.CASE_INSENSITIVE)
						.matcher(super.getParam("fqs")).find()) { //$NON-NLS-1$
					return true;
				}
			}
		}
		// Patterns exist but none matched, or neither parameter is set.
		return false;
	}

}
