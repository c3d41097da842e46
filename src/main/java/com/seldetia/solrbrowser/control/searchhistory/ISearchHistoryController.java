/*
 * Contract for a search history: recording each new search, listing, deleting and rendering saved
 * parameter maps, reading values by parameter name, and exposing entry limits and configuration.
 */
package com.seldetia.solrbrowser.control.searchhistory;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.util.List;
import java.util.Map;

public interface ISearchHistoryController {

	List<Map<String,String>> getSearchParameters();
	
	void delete(Map<String,String> item);
	
	void onNewSearch();
	
	String getPropertyValue(Map<String,String> fromItem, String parameterName);
	
	int getMaxEntries();

	int getMaxDisplayedEntries();
	
	IConfigurationServiceProvider getConfiguration();

	String displayEntry(Map<String,String> item);
	
	void addDisplayMapping(String key, String value);
}
