package com.seldetia.solrbrowser.control.autosuggest.advanced;

import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.Map;

/**
 * Adds a post-processing step to query enhancement that builds the map sent to the client.
 */
public interface IAdvancedAutosuggestPlugin extends ISHIQueryEnhancer {

	/**
	 * executed after query results have been returned by solr server.
	 * @param results solr query results
	 * @return the final data object returned to client
	 */
	Map<String, Object> process(SHIQueryResults results);
	
}
