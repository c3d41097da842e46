package com.seldetia.solrbrowser.control.autosuggest;

import java.util.List;

/**
 * Represents a controller used for the autosuggest functionality.
 * 
 * 
 */
public interface IAutosuggestController
{
    /**
     *
     * @param field
     *            the parameter name of the field
     * @param autosuggestPrefix
     *            the prefix for the autosuggest
     * @return a list of suggestions
     **/
    List<String> getSuggestions(String field, String autosuggestPrefix);
	
}
