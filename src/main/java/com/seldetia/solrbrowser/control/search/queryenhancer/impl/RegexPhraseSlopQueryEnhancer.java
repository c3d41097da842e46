package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This Enhancer uses a regex to replace blocks of the query value
 * with a blank and, if the result matches the required pattern, uses it as a quoted phrase query with an
 * integer max value for distance in place of ""~maxDistance (the
 * configured slope[distance] must be at least 1)
 * 
 *
 */
public class RegexPhraseSlopQueryEnhancer extends Controller implements ISHIQueryEnhancer {

	String name = "RegexPhraseSlopQueryEnhancer";

	@Override
	public void enhance(SHIQuery query) {

		// All settings are read again on every call under propertyPrefix.
		String requiredPattern = getConfiguration().getStringEntry(propertyPrefix,
				PropertieEntry.REGEX_PHRASE_SLOP_REQUIRED_PATTERN);
		String sanatizePattern = getConfiguration().getStringEntry(propertyPrefix,
				PropertieEntry.REGEX_PHRASE_SLOP_SANATIZE_PATTERN);
		String searchField = getConfiguration().getStringEntry(propertyPrefix,
				PropertieEntry.REGEX_PHRASE_SLOP_SEARCH_FIELD);
		int maxDistance = getConfiguration().getIntEntry(propertyPrefix,
				PropertieEntry.REGEX_PHRASE_SLOP_DISTANCE);
		
		// The enhancer does nothing unless both patterns are set and the distance is at least 1.
		if (StringUtil.isNullOrEmpty(requiredPattern) || StringUtil.isNullOrEmpty(sanatizePattern)
				|| maxDistance < 1) {
			return;
		}

		String phraseSlopDelimiter = " ";
		// query.getQ() must not be null here.
		String currentQueryString = query.getQ().replaceAll(sanatizePattern, phraseSlopDelimiter);
		Pattern searchPattern = Pattern.compile(requiredPattern);
		// The match runs on a trimmed, lower-cased copy, so requiredPattern must be written for
		// lower case, while the phrase keeps the original case and spacing. Example: q "A-B",
		// sanitize "-", field "title", distance 2 gives title:"A B"~2.
		Matcher matcher = searchPattern.matcher(currentQueryString.trim().toLowerCase());

		if (!StringUtil.isNullOrEmpty(currentQueryString) && matcher.matches()) {

			StringBuilder resultQuery = new StringBuilder();
			resultQuery.append(StringUtil.isNullOrEmpty(searchField) ? "" : searchField.concat(":"));
			resultQuery.append("\"");
			resultQuery.append(currentQueryString);
			resultQuery.append("\"~");
			resultQuery.append(maxDistance);

			// trim only touches the outer ends, which are the field or quote and the distance
			// digits, so spaces inside the phrase stay.
			query.setQ(resultQuery.toString().trim());
		}

		return;

	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;

	}

}
