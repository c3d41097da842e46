package com.seldetia.solrbrowser.model;

import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;

import org.apache.solr.client.solrj.SolrClient;

/**
 * Configuration of the solr server serving one core type.
 */
public interface ISolrConfiguration {

	/**
	 * @return the solr server of the configured core
	 */
	SolrClient getSolrServer();

	/**
	 * @return the core type this configuration serves
	 */
	DataAccessTypes getCoreType();

	/**
	 * @return true if this configuration is used when no core is requested
	 */
	boolean isDefault();
}
