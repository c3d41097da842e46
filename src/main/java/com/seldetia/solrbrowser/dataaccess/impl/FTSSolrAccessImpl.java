/*
 * Runs full-text searches against the Solr client of an injected ISolrServerProvider. SHIQuery
 * objects are converted to Solr queries and sent by POST through SolrQueryHandler. search converts
 * the response into SHIQueryResults, while the deprecated searchWithSolrResult returns the raw
 * QueryResponse. Both return null when anything throws.
 */
package com.seldetia.solrbrowser.dataaccess.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.dataaccess.ASolrDataAccess;
import com.seldetia.solrbrowser.dataaccess.IFTS;
import com.seldetia.solrbrowser.dataaccess.helper.ISolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.helper.SolrQueryHandler;
import com.seldetia.solrbrowser.model.helper.SHIQueryConverter;
import com.seldetia.solrbrowser.model.query.ISHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.response.QueryResponse;

public class FTSSolrAccessImpl extends ASolrDataAccess implements IFTS {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(FTSSolrAccessImpl.class);

    ISolrServerProvider serverProvider = null;

    @Override
    public void setSolrServerProvider(ISolrServerProvider serverProvider) {
        this.serverProvider = serverProvider;
    }

    @Override
    public SolrClient getServer() {
        // There is no null check here, so setSolrServerProvider must run first; otherwise this
        // throws NullPointerException.
        return serverProvider.getSolrServer();
    }

    @Override
    public SHIQueryResults search(SHIQuery query) {
        SHIQueryResults response=null;
        try {
            QueryResponse responseSolr = SolrQueryHandler.query(getServer(), SHIQueryConverter.convertToSolrQuery(query), SolrRequest.METHOD.POST);
            response = SHIQueryConverter.convertToSHIQueryResults(responseSolr);
        } catch (Exception e) {
            // Logged with the stack trace; the caller receives null and must check for it.
            LOGGER.error("exception during solr query", e);
        }
        return response;
    }

    public String getFilterQuery(ISHIFilterQuery fq) {
        return SHIQueryConverter.getFilterQuery(fq);
    }

    @Deprecated
    @Override
    public QueryResponse searchWithSolrResult(SHIQuery query) {
        QueryResponse response = null;
        try {
            // Failures print to standard error instead of the logger, and the method then returns
            // null.
            response = SolrQueryHandler.query(getServer(), SHIQueryConverter.convertToSolrQuery(query), SolrRequest.METHOD.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
