package com.seldetia.solrbrowser.dataaccess.helper;

import org.apache.solr.client.solrj.SolrClient;

/**
 * Simple solr server provider class which provides a solr server passed to the
 * constructor of this class.
 *
 */
public class SimpleSolrServerProvider
	implements ISolrServerProvider
{
	private SolrClient solrServer = null;
	
	/**
	 * Constructor of this class which provides a solr server during
	 * creation.
	 * 
	 * @param solrServer the solr server provided
	 */
	public SimpleSolrServerProvider(SolrClient solrServer)
	{
		// The client is stored as given and returned unchanged on every call, so a null passed in
		// is also returned as null.
		this.solrServer = solrServer;
	}
	
	/**
	 * Method which returns the provided solr object.
	 * 
	 * @return the solr server provided.
	 */
	@Override
	public SolrClient getSolrServer()
	{
		return solrServer;
	}
}
