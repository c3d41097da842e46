package com.seldetia.solrbrowser.control.search;

import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.List;
import java.util.Map;

/**
 * Runs a query, after its query enhancers have worked on it, against a core and delivers the
 * results. The "save" forms store the response as the current response of the model.
 */
public interface ISearchController {

	/**
	 * Searches and saves the response.
	 */
	public SHIQueryResults search(SHIQuery query);

	/**
	 * Searches and saves the response; the config is handed to configuration-aware enhancers.
	 */
	public SHIQueryResults search(SHIQuery query, Map<String, Object> config);

	/**
	 * Same as search(query): the response is stored as the current response.
	 */
	public SHIQueryResults searchWithSave(SHIQuery query);

	public SHIQueryResults searchWithSave(SHIQuery query, Map<String, Object> config);

	/**
	 * Runs the query without storing the response, so the model's current response stays as it
	 * was.
	 */
	public SHIQueryResults searchWithoutSave(SHIQuery query);

	/**
	 * Same as searchWithoutSave(query), with the config handed to configuration-aware enhancers.
	 */
	public SHIQueryResults searchWithoutSave(SHIQuery query, Map<String, Object> config);

	/**
	 * Enhancers that run first on every query.
	 */
	public List<ISHIQueryEnhancer> getBasicEnhancer();

	/**
	 * Replaces the whole list. The order of the list is the order in which the enhancers run.
	 */
	public void setBasicEnhancer(List<ISHIQueryEnhancer> basicEnhancer);

	/**
	 * Enhancers that run after the basic ones.
	 */
	public List<ISHIQueryEnhancer> getIndividualEnhancer();

	public void setIndividualEnhancer(List<ISHIQueryEnhancer> individualEnhancer);

	/**
	 * Sets the escaper used by {@link #escapeSyntaxCharacters(String, boolean)}.
	 */
	public void setEscapeSyntaxCharacters(IEscapeSyntaxCharacters escapeSyntaxCharacters);

	/**
	 * Escapes the query syntax characters of the given text.
	 *
	 * @param toEscape the text to escape
	 * @param spaceToo true to escape spaces as well
	 * @return the escaped text
	 */
	public String escapeSyntaxCharacters(String toEscape, boolean spaceToo);

}
