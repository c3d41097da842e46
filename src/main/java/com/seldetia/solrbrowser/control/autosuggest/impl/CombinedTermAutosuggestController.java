/*
 * Autosuggests combined terms. It normalizes the request value by replacing matches of a
 * configured pattern with underscores and lowercasing, runs the inherited extended search, and
 * caps the suggestions at the configured maximum. It then keeps the part after a single pipe,
 * turns underscores back into spaces, sorts case-insensitively and appends more when the cap
 * removed suggestions.
 */
package com.seldetia.solrbrowser.control.autosuggest.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CombinedTermAutosuggestController extends ExtendedSearchAutosuggestController {

	public static final String MORE = "more";

	private final static String delimiter = "\\|";
	
	@Override
	public List<String> getSuggestions(String parameter, String autosuggestPrefix) {

		String pattern = getConfiguration().getStringEntry(null,PropertieEntry.AUTOSUGGEST_COMBINEDTERM_REGEXP);
		
		String parameterValue = getParam(parameter);
		if( StringUtils.isNotBlank(parameterValue)) {
			// Example: with a pattern that matches spaces, New York becomes new_york.
			parameterValue = parameterValue.replaceAll(pattern, "_").toLowerCase();	
		}
		
		Map<String, Object> config = new HashMap<>();
		config.put("parameter", parameter);
		config.put("autosuggestPrefix", autosuggestPrefix);
		config.put("queryTerm", parameterValue);
		config.put("querySplit", false);

		AutosuggestItem item = (AutosuggestItem) config.get("item");
		
		if(item == null){
			item = new AutosuggestItem(getConfiguration(), (String)config.get("parameter"), parameterHelper);
			item.setQuery(parameterValue);
			config.put("item", item);
		}
		
		List<String> suggests = getSuggestions(config);

		
		if( suggests == null || suggests.isEmpty() ) {
			return suggests;
		}
		
		int totalSuggests = suggests.size();
		
		int maxSuggests = getMaximumNumberOfSuggests(parameter);
		
		// Truncation happens before sorting, so the kept suggestions are the first maxSuggests in
		// search order, not the alphabetically first.
		if( maxSuggests > 0 && maxSuggests < totalSuggests ) {
			suggests = suggests.subList(0, maxSuggests);
		}
		
		List<String> result = new ArrayList<>();
		
		for(String value : suggests) {
			// Example: a|new_york keeps new_york, which becomes new york; a value without exactly
			// one pipe, such as a|b|c, stays whole.
			String[] parts = value.split(delimiter);
			String resultValue = "";
			if( parts != null && parts.length == 2 ) {
				resultValue = parts[1];
			} else {
				resultValue = value;
			}
			//Will replace all _ character with one blank space
			pattern = "(_)";
			resultValue = resultValue.replaceAll(pattern, " ");	
			result.add(resultValue);
		}
		
		Collections.sort(result, new Comparator<String>() {
			@Override
			public int compare(String first, String second) {
				return first.compareToIgnoreCase(second);
			}
		});

		// more is appended after sorting so it stays last.
		if( maxSuggests > 0 && maxSuggests < totalSuggests ) {
			result.add(MORE);
		}
		
		return result;
	}

	
}
