/*
 * Contract for components that receive a Solr server provider and expose the resulting SolrJ
 * client.
 */
package com.seldetia.solrbrowser.dataaccess;

import com.seldetia.solrbrowser.dataaccess.helper.ISolrServerProvider;

import org.apache.solr.client.solrj.SolrClient;

public interface ISolrAccess {
    public void setSolrServerProvider(ISolrServerProvider serverProvider);
    public SolrClient getServer();
}
