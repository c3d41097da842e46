package com.seldetia.solrbrowser.model;

import com.seldetia.solrbrowser.model.intelligentsearch.IntelligentSearchResponse;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

/**
 * Write access to the model: stores search responses and custom attributes of the user.
 */
public interface IModelFacadeWrite extends IModelFacadeRead {

	/**
	 * Stores the response as current (default) response, together with its query.
	 */
	void setCurrentResponse(SHIQuery query, SHIQueryResults currentResponse);

	/**
	 * Stores the response under a name.
	 */
	void setCurrentResponse(String name, SHIQueryResults currentResponse);

	/**
	 * Stores the intelligent search response; null removes it.
	 */
	void setCurrentIntelligentSearchResponse(IntelligentSearchResponse currentIntelligentSearchResponse);

	/**
	 * Sets a custom attribute.
	 */
	void setAttribute(String key, Object value);

	/**
	 * Deprecated counterpart of getUserFilterQuery that sets the user defined filter query.
	 */
	@Deprecated
	void setUserFilterQuery(String userFilterQuery);

	/**
	 * Deprecated counterpart of getUserFilterQueryDocument that sets the user defined filter query
	 * for documents.
	 */
	@Deprecated
	void setUserFilterQueryDocument(String userFilterQueryDocument);
}
