/*
 * Autosuggest controller for the extended search form. It collects every non-empty extended-search
 * request parameter into a field-to-value map and puts that map and fixed facet settings into the
 * config. It creates an AutosuggestItem bound to the parameter helper when the config has none,
 * then runs search, result processing and result modification in that order. The parameter helper
 * must be set before getSuggestions runs, as field collection calls it for each request parameter.
 */
package com.seldetia.solrbrowser.control.autosuggest.impl;

import com.seldetia.solrbrowser.control.search.querybuilder.IExtendedSearchParameterHelper;
import com.seldetia.solrbrowser.control.search.querybuilder.impl.ExtendedQueryBuilder;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendedSearchAutosuggestController extends SHIAutosuggestController
{

	protected IExtendedSearchParameterHelper parameterHelper;

	public void setQueryBuilder(ExtendedQueryBuilder extendedQueryBuilder){
	}

	public void setParameterHelper(IExtendedSearchParameterHelper parameterHelper) {
		this.parameterHelper = parameterHelper;
	}

	/**
	 * Wraps the three arguments into a new config map and delegates to the map-based
	 * getSuggestions.
	 */
	@Deprecated
	public List<String> getSuggestions(final String param, final String autosuggestPrefix,
			final String searchPrefix) {

		Map<String, Object> config = new HashMap<>();
		config.put("parameter", param);
		config.put("autosuggestPrefix", autosuggestPrefix);
		config.put("searchPrefix", searchPrefix);

		return getSuggestions(config);
	}

	@Override
	public List<String> getSuggestions(Map<String, Object> config) {
		AutosuggestItem item = (AutosuggestItem) config.get("item");
		// An item already in config, as CombinedTermAutosuggestController supplies, is reused with
		// its query; otherwise the query comes from the request parameter the item names.
		if(item == null){
			item = new AutosuggestItem(getConfiguration(), (String)config.get("parameter"), parameterHelper);
			item.setQuery(getParam(item.getParameterName()));
			config.put("item", item);
		}
		Map<String, String> searchFields = getSearchFields(true);
		config.put("searchFields", searchFields);
		config.put("facetMinCount", 1);
		config.put("maxQueryCountKey", super.getFacetLimit("com.seldetia.solrbrowser.control.autosuggest.queryCount"));
		SHIQueryResults response = executeSearch(config);
		List<String> suggests = processResults(item, response, (String)config.get("autosuggestPrefix"));
		return modifyResults((String)config.get("parameter"), suggests);
	}


	/**
	 * With trimPrefixSuffix true the helper reduces keys to field names, so two parameters for the
	 * same field keep only the one iterated last. The empty check runs before trim, so a
	 * whitespace-only value is kept as an empty string.
	 */
	private Map<String, String> getSearchFields(boolean trimPrefixSuffix) {

		Map<String, String> searchFields = new HashMap<>();

		for (String parameterKey : modelFacade.getParamModel().getKeyset()) {

			if (!parameterHelper.isExtendedParameter(parameterKey)) {
				continue;
			}

			String value = modelFacade.getParamModel().getParam(parameterKey);
			if (value == null || value.isEmpty()) {
				continue;
			}

			if (trimPrefixSuffix) {
				searchFields.put(parameterHelper.extractFieldName(parameterKey), modelFacade.getParamModel().getParam(parameterKey).trim());
			} else {
				searchFields.put(parameterKey, modelFacade.getParamModel().getParam(parameterKey).trim());
			}
		}

		return searchFields;
	}

}
