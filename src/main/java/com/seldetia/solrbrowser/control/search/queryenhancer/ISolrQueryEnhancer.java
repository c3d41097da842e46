package com.seldetia.solrbrowser.control.search.queryenhancer;

import org.apache.solr.client.solrj.SolrQuery;

/**
 * Enhances an existing {@link SolrQuery} with additional information.
 */
public interface ISolrQueryEnhancer {
	/**
	 * Enhances an existing solr query with some additional information.
	 * 
	 * @param query
	 *            the query to enhance
	 */
	public void enhance(SolrQuery query);
}
