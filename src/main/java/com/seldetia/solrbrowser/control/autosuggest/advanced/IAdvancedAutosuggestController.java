/*
 * Contract for autosuggest that returns a map of keyed data instead of a list.
 */
package com.seldetia.solrbrowser.control.autosuggest.advanced;

import java.util.Map;

public interface IAdvancedAutosuggestController {

	
	Map<String,Object>  getSuggestions(String field, String autosuggestPrefix);
	
}
