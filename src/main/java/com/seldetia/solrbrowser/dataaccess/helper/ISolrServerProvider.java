package com.seldetia.solrbrowser.dataaccess.helper;

import org.apache.solr.client.solrj.SolrClient;

/**
 * Classes implementing this are able to provide a Solr server.
 */
public interface ISolrServerProvider {

    /**
     * Returns the Solr client to use for queries and updates.
     */
    public SolrClient getSolrServer();
    
}
