/*
 * Stores, deletes and searches note documents in Solr through a client taken from an injected
 * server provider. Each write goes through getServer and is followed by a commit, so changes are
 * visible once a call returns. The collection save commits only if the add response reports no
 * error. Searches run each configured query enhancer over the query, convert it to a Solr query
 * sent by POST, and convert the Solr response back. setSolrServerProvider must be called before
 * any method that reaches getServer.
 */
package com.seldetia.solrbrowser.dataaccess.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.dataaccess.INotes;
import com.seldetia.solrbrowser.dataaccess.ISolrAccess;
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
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;

public class NotesAccessImpl implements INotes, ISolrAccess {
    public static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(NotesAccessImpl.class);
    /**
     * Supplies the Solr client on every call and stays null until setSolrServerProvider is called.
     */
    ISolrServerProvider serverProvider = null;
    
    public NotesAccessImpl(){
    }
    
    @Override
    public void setSolrServerProvider(ISolrServerProvider serverProvider){
        this.serverProvider = serverProvider;
    }

    @Override
    public SolrClient getServer() {
        // Only logs at debug level where requests will go: the base URL for a plain HTTP client or
        // the default collection for a cloud client. The returned client is the same in every
        // case.
        if (serverProvider.getSolrServer() instanceof HttpSolrClient) {
        	LOGGER.debug(((HttpSolrClient) serverProvider.getSolrServer()).getBaseURL());
        } else if (serverProvider.getSolrServer() instanceof CloudSolrClient) {
        	LOGGER.debug(((CloudSolrClient) serverProvider.getSolrServer()).getDefaultCollection());
        }
        return serverProvider.getSolrServer();
    }

    @Override
    public boolean save(SolrInputDocument doc) {
        // A null document saves nothing and reports false. A non-null one is wrapped in a
        // one-element list so the collection overload does the add, the commit and the response
        // checks.
        if (doc != null) {
            final Collection<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
            docs.add(doc);
            return save(docs);
        }
        
        return false;
    }

    @Override
    public void deleteById(final String id) {
        // Null or empty ids are ignored. Failures are logged by message only and not rethrown, so
        // callers cannot tell whether the delete happened.
        if (!StringUtil.isNullOrEmpty(id)) {
            try{
            	getServer().deleteById(id);
            	// The commit makes the deletion visible to later searches.
            	getServer().commit();
            } catch (final Exception e) {
            	LOGGER.error("deleteById::"+e.getMessage());
            }
        }
    }

    @Override
    public void deleteByQuery(final String query) {
        // Follows the same pattern as deleteById: empty queries are skipped and errors are only
        // logged.
        if (!StringUtil.isNullOrEmpty(query)) {
            try{
            	getServer().deleteByQuery(query);
            	getServer().commit();
            } catch (final Exception e) {
            	LOGGER.error("deleteByQuery::"+e.getMessage());
            }
        }
    }

    @Override
    public SHIQueryResults search(SHIQuery query) {
        SHIQueryResults response = null;
        try {
            // Perform query
        	if (enhancers != null) {
        		for (ISHIQueryEnhancer enhancer : enhancers) {
        			enhancer.enhance(query);
        		}
        	}
            final QueryResponse responseSolr = SolrQueryHandler.query(getServer(), SHIQueryConverter.convertToSolrQuery(query), SolrRequest.METHOD.POST);
            response = SHIQueryConverter.convertToSHIQueryResults(responseSolr);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return response;
    }

	public String getFilterQuery(ISHIFilterQuery fq) {
		return SHIQueryConverter.getFilterQuery(fq);
	}

	@Override
	public boolean save(Collection<SolrInputDocument> docs) {
	    // Having nothing to send counts as success, whereas the single-document save returns false
	    // for null.
	    if (docs == null || docs.isEmpty()) {
	        return true;
	    }
		
		try {
	          UpdateResponse addResponse = getServer().add(docs);
              // Commits only when the add was accepted. The result is then whatever the check of
              // the commit response gives.
              if (checkUpdateResponse(addResponse)) {
                  UpdateResponse commitResponse = getServer().commit();
                  return checkUpdateResponse(commitResponse);
              } else {
                  return false;
              }
        } catch (SolrServerException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
        	LOGGER.error("Unexcpected error in notes saving", e);
        	return false;
        }
	}

	/**
	 * Treats a response as failed if its status is non-zero or its header holds a non-empty errors
	 * list, and logs one message naming both. For status 500 and no errors, the logged text is
	 * Couldn't save note: Solr returned response-code '500'.
	 */
	private boolean checkUpdateResponse(UpdateResponse response) {
	    List<Object> addErrors = (List<Object>) response.getResponseHeader().get("errors");

	    boolean responseStatusUnsuccessful = (response.getStatus() != 0);
	    boolean responseHasErrors = CollectionUtils.isNotEmpty(addErrors);
	    
        StringBuilder errorMessage = new StringBuilder();
        errorMessage.append("Couldn't save note: ");
        if (responseStatusUnsuccessful) {
            errorMessage.append("Solr returned response-code '" + response.getStatus() + "'");
        }
        
        if (responseHasErrors) {
            errorMessage.append("Solr returned errors");
            addErrors.stream().forEach(error -> errorMessage.append(error));
        }
        
        if (responseStatusUnsuccessful || responseHasErrors){
            LOGGER.error(errorMessage.toString());
            return false;
        }
        
        return true;
	}
	
    /**
     * Optional query enhancers applied by search; null means none are applied.
     */
    private List<ISHIQueryEnhancer> enhancers;

	public List<ISHIQueryEnhancer> getEnhancers() {
		return enhancers;
	}

	public void setEnhancers(List<ISHIQueryEnhancer> enhancers) {
		this.enhancers = enhancers;
	}
}
