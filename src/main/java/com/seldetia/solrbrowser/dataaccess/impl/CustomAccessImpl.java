/*
 * Reads and writes Solr documents through a client from an injected ISolrServerProvider, which
 * must be set before any other call. Saving one document wraps it in a one-element list and reuses
 * the collection save. Every save or delete is followed by a commit on the same client. Searches
 * convert an SHIQuery into a Solr query, send it as a POST through SolrQueryHandler and convert
 * the response back. Failures are caught, so callers see null, false or nothing instead of an
 * exception.
 */
package com.seldetia.solrbrowser.dataaccess.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.dataaccess.ASolrDataAccess;
import com.seldetia.solrbrowser.dataaccess.INotes;
import com.seldetia.solrbrowser.dataaccess.helper.ISolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.helper.SolrQueryHandler;
import com.seldetia.solrbrowser.model.helper.SHIQueryConverter;
import com.seldetia.solrbrowser.model.query.ISHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrInputDocument;

public class CustomAccessImpl extends ASolrDataAccess implements INotes {

    public static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(CustomAccessImpl.class);

    /**
     * Null until setSolrServerProvider runs; getServer dereferences it without a check, so a call
     * before injection throws NullPointerException.
     */
    ISolrServerProvider serverProvider = null;


    @Override
    public void setSolrServerProvider(ISolrServerProvider serverProvider) {
        this.serverProvider = serverProvider;
    }

    /**
     * Asks the provider for the client on each type check and again for the return value. It logs
     * the base URL for an HTTP client or the default collection for a cloud client at debug level;
     * other client types are returned without logging.
     */
    @Override
    public SolrClient getServer() {
        if (serverProvider.getSolrServer() instanceof HttpSolrClient) {
            LOGGER.debug(((HttpSolrClient) serverProvider.getSolrServer()).getBaseURL());
        }
        else if (serverProvider.getSolrServer() instanceof CloudSolrClient) {
            LOGGER.debug(((CloudSolrClient)serverProvider.getSolrServer()).getDefaultCollection());
        }
        return serverProvider.getSolrServer();
    }


    @Override
    public boolean save(SolrInputDocument doc) {
        if (doc != null) {
            Collection<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
            docs.add(doc);
            return save(docs);
        }
        return false;
    }

    @Override
    public void deleteById(String id) {
        // Null or empty ids are ignored. A failure in delete or commit is only logged, so callers
        // can't tell whether the document was removed.
        if (!StringUtil.isNullOrEmpty(id)) {
            try {
                getServer().deleteById(id);
                getServer().commit();
            } catch (Exception e) {
                LOGGER.error("deleteById::" + e.getMessage());
            }
        }
    }

    @Override
    public void deleteByQuery(String query) {
        if (!StringUtil.isNullOrEmpty(query)) {
            try {
                getServer().deleteByQuery(query);
                getServer().commit();
            } catch (Exception e) {
                LOGGER.error("deleteByQuery::" + e.getMessage());
            }
        }
    }

    @Override
    public SHIQueryResults search(SHIQuery query) {
        SHIQueryResults response=null;
        try {
            QueryResponse responseSolr = SolrQueryHandler.query(getServer(), SHIQueryConverter.convertToSolrQuery(query), SolrRequest.METHOD.POST);
            response = SHIQueryConverter.convertToSHIQueryResults(responseSolr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public String getFilterQuery(ISHIFilterQuery fq) {
        return SHIQueryConverter.getFilterQuery(fq);
    }

    @Override
    public boolean save(Collection<SolrInputDocument> docs) {
        if (docs != null && !docs.isEmpty()) {
            try {
                getServer().add(docs);
                getServer().commit();
            } catch (SolrServerException e) {
                return false;
            } catch (IOException e) {
                return false;
            } catch (Exception e) {
                LOGGER.error("Unexcpected error in notes saving", e);
                return false;
            }
        }
        return true;
    }
}
