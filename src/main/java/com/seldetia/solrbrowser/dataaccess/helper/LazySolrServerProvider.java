/*
 * Creates the Solr client for a configured facade and core type on first request and returns that
 * same client afterwards.
 */
package com.seldetia.solrbrowser.dataaccess.helper;

import com.seldetia.solrbrowser.factory.SolrFactory;
import com.seldetia.solrbrowser.model.IModelFacadeRead;

import org.apache.solr.client.solrj.SolrClient;

public class LazySolrServerProvider implements ISolrServerProvider {

    private IModelFacadeRead mfr = null;
    private DataAccessTypes coreType = null;
    
    private SolrClient solrServer = null;
    
    public LazySolrServerProvider(){}

    public LazySolrServerProvider(IModelFacadeRead modelFacade, DataAccessTypes coreType) {
        this.mfr = modelFacade;
        this.coreType = coreType;
    }

    public void setModelFacade(IModelFacadeRead modelFacade) {
        this.mfr = modelFacade;
    }

    public void setCoreType(DataAccessTypes coreType) {
        this.coreType = coreType;
    }
    
    public DataAccessTypes getCoreType() {
        return coreType;
    }
    
    @Override
    public SolrClient getSolrServer() {
        if (solrServer == null) {
            // Both fields must be set by the constructor or setters before the first call; once a
            // client is cached, later setModelFacade or setCoreType calls have no effect on it.
            solrServer = SolrFactory.getSolrServer(mfr, coreType);
        }
        return solrServer;
    }
}
