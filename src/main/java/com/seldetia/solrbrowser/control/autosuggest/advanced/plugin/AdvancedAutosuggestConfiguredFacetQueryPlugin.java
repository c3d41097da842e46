/*
 * Autosuggest plugin that adds each facet query listed in configuration under its property prefix
 * to the shared query, and contributes an empty map when results are processed.
 */
package com.seldetia.solrbrowser.control.autosuggest.advanced.plugin;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.autosuggest.advanced.IAdvancedAutosuggestPlugin;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvancedAutosuggestConfiguredFacetQueryPlugin extends Controller implements IAdvancedAutosuggestPlugin {


	@Override
	public String getName() {
		return null;
	}

	@Override
	public void setName(String name) {
		return;
	}

	@Override
	public void enhance(SHIQuery query) {
		
		// An empty list adds nothing; each entry goes to addFacetQuery once, in list order, with
		// no filtering of duplicates.
		List<String> facetQueries = getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.ADVANCED_AUTOSUGGEST_CONFIGURED_FACET_QUERIES);
		
		for (String singleFacetQuery : facetQueries) {
			query.addFacetQuery(singleFacetQuery);
		}
		
	}

	@Override
	public Map<String, Object> process(SHIQueryResults results) {
		return new HashMap<String, Object>();
	}

}
