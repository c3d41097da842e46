/*
 * Suggests completions for the last word of a multi-word request value, then prefixes each
 * suggestion with the HTML-escaped earlier words and wraps the suggestion in a span. A value with
 * no whitespace before its last word passes through unchanged.
 */
package com.seldetia.solrbrowser.control.autosuggest.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class LastWordAutosuggestController extends SHIKeywordAutosuggestController {

	protected static final String QUERY_TERM = "queryTerm";

	@Override
	public List<String> getSuggestions(String parameter, String autosuggestPrefix) {
		Map<String, Object> config = new HashMap<>();
		config.put("parameter", parameter);
		config.put("autosuggestPrefix", autosuggestPrefix);
		return getSuggestions(config);
	}

	@Override
	public List<String> getSuggestions(Map<String, Object> config) {
		AutosuggestItem item = new AutosuggestItem(getConfiguration(), (String)config.get("parameter"));
		String searchTerm = getParam(item.getParameterName());
		// Example: red run sets the item query to run and queryTerm to red|run; a single word such
		// as run stays the whole queryTerm.
		Pattern regex = Pattern.compile("\\s(\\w+)$");
		Matcher matcher = regex.matcher(searchTerm);
		String modifiedSearchTerm = searchTerm;
		if(matcher.find()){
			modifiedSearchTerm = matcher.group(1);
			item.setQuery(modifiedSearchTerm);
			modifiedSearchTerm = searchTerm.replace(" ", "|");
		}
		
		
		config.put(QUERY_TERM, modifiedSearchTerm);
		List<String> suggests = super.getSuggestions(config);

		regex = Pattern.compile("(.*)\\s(\\w+)$");
		matcher = regex.matcher(searchTerm);
		if(matcher.find()){
			String firstWords = StringEscapeUtils.escapeHtml(matcher.group(1));
			if(suggests != null){
				for(int i=0; i<suggests.size(); i++){
					// The more marker is left as it is.
					if(!"more".equals(suggests.get(i))){
						suggests.set(i, firstWords + " <span class='ui-autocomplete-term'>" + suggests.get(i) + "</span>");
					}
				}
			}
		}
		return suggests;
	}

}
