/*
 * Autosuggest plugin that sets the shared query's row count, facet limit and facet minimum count
 * from configuration entries under this controller's property prefix. At the processing stage it
 * returns a fresh empty map, so it adds no keys. getName returns null and setName stores nothing.
 */
package com.seldetia.solrbrowser.control.autosuggest.advanced.plugin;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.autosuggest.advanced.IAdvancedAutosuggestPlugin;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.HashMap;
import java.util.Map;

public class AdvancedAutosuggestBasePlugin extends Controller implements IAdvancedAutosuggestPlugin {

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
		
		// Plugins later in the list can overwrite these three values, since every plugin enhances
		// the same query.
		int rows = getConfiguration().getIntEntry(getPropertyPrefix(), PropertieEntry.ADVANCED_AUTOSUGGEST_BASE_PLUGIN_ROWS);
		int facetLimit = getConfiguration().getIntEntry(getPropertyPrefix(), PropertieEntry.ADVANCED_AUTOSUGGEST_BASE_PLUGIN_FACET_LIMIT);
		int facetMinCount = getConfiguration().getIntEntry(getPropertyPrefix(), PropertieEntry.ADVANCED_AUTOSUGGEST_BASE_PLUGIN_FACET_MINCOUNT);
		
		query.setRows(rows);
		query.setFacetLimit(facetLimit);
		query.setFacetMinCount(facetMinCount);
	}

	@Override
	public Map<String, Object> process(SHIQueryResults results) {
		return new HashMap<String, Object>();
	}
	
}
