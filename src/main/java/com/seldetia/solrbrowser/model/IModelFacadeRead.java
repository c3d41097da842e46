package com.seldetia.solrbrowser.model;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.intelligentsearch.IntelligentSearchResponse;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.List;

import org.apache.solr.client.solrj.SolrClient;

/**
 * Read access to the model: configuration, solr servers, parameters and the current search
 * responses of the user.
 */
public interface IModelFacadeRead {

	/**
	 * @return the configuration
	 */
	IConfigurationServiceProvider getConfiguration();

	/**
	 * @return the parameter model
	 */
	IParamWrite getParamModel();

	/**
	 * @param key parameter name
	 * @return first value of the parameter, or null
	 */
	String getParam(String key);

	/**
	 * @param key parameter name
	 * @return all values of the parameter, or null
	 */
	String[] getParamArray(String key);

	/**
	 * @return the default solr server
	 */
	SolrClient getSolrServer();

	/**
	 * @param coreType core type
	 * @return solr server of the core
	 */
	SolrClient getSolrServer(DataAccessTypes coreType);

	/**
	 * @return configurations of the solr cores
	 */
	List<ISolrConfiguration> getSolrConfigurations();

	/**
	 * @return the current (default) search response, never null
	 */
	SHIQueryResults getCurrentResponse();

	/**
	 * @param name name the response was stored under
	 * @return the response stored under the name, never null
	 */
	SHIQueryResults getCurrentResponse(String name);

	/**
	 * @return the current intelligent search response
	 */
	IntelligentSearchResponse getCurrentIntelligentSearchResponse();

	/**
	 * @return the query of the current (default) response
	 */
	SHIQuery getLastSHIQuery();

	/**
	 * @param key attribute name
	 * @return custom attribute
	 */
	Object getAttribute(String key);

	/**
	 * @return user defined filter query
	 */
	@Deprecated
	String getUserFilterQuery();

	/**
	 * @return user defined filter query for documents
	 */
	@Deprecated
	String getUserFilterQueryDocument();
}
