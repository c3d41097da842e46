package com.seldetia.solrbrowser.control.search.intelligentsearch.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.model.query.ISHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared base for units: filler removal, configured exclusion filters and the display name.
 */
public abstract class IntelligentSearchUnit extends ServerController {

	protected int intelligentSearchLimit;
	private String name = null;

	/**
	 * Lower-cases and strips legal filler words and symbols so only law name and numbers remain;
	 * null yields an empty string.
	 */
	protected String removeFillers(String input) {
		if (input != null) {
			// Order matters: longer words must go before their prefixes, e.g. "artikel" before
			// "art". Patterns are regexes, so a literal "." is escaped as "\\.".
			return input.toLowerCase().replaceAll("artikel", "").replaceAll("art\\.", " ") //$NON-NLS-1$ //$NON-NLS-2$
					.replaceAll("art", " ").replaceAll("paragraph", " ").replaceAll("paragraf", " ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.replaceAll("para\\.", " ").replaceAll("para", " ").replaceAll("randnummer", " ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.replaceAll("rnr\\.", " ")
					.replaceAll("(\\s{0,1})(abs(.|atz|) [0-9]*[a-z]{0,1})(\\s{0,1})", "$4") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
					.replaceAll("rnr", " ").replace("\"", " ").replace("§", " ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.replace(":", " ").replaceAll("\\s+", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Add FilterQuery to exclude specific content from search
	 * 
	 * @param query erstellte Query
	 * @return Query mit hinzugefügter Filter Query
	 */
	protected SHIQuery setExcludeFilter(SHIQuery query) {
		// If nothing is configured, the query keeps its current filters.
		List<String> filterQuerys = getConfiguration().getListEntry(propertyPrefix,
				PropertieEntry.SEARCH_INTELLIGENT_FILTERQUERY);

		if (filterQuerys.isEmpty() || filterQuerys.get(0).isEmpty()) {
			return query;
		}

		List<ISHIFilterQuery> fqList = new ArrayList<>();

		for (String rawFqString : filterQuerys) {
			ISHIFilterQuery fq = new SHIFilterQuery(rawFqString);
			fqList.add(fq);
		}
		SHIFilterQueryContainer fqc = new SHIFilterQueryContainer(fqList, SHIQueryType.QueryOperator.AND);
		// Replaces any filter container the query already had.
		query.setFq(fqc);
		return query;

	}

	/**
	 * @return the name defined in property file or the class name of the searchUnit
	 */
	public String getName() {
		// Resolved once and cached; falls back to the simple class name when the property is
		// empty.
		if (name == null) {
			name = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.SEARCH_INTELLIGENT_NAME);
			if (StringUtil.isNullOrEmpty(name)) {
				name = getClass().getSimpleName();
			}
		}
		return name;
	}
}
