/*
 * Runs one full-text search across two Solr cores by turning the application's query into Solr
 * parameters and adding a shards parameter built from two configured core URLs. The Solr client
 * comes from the provider given to setSolrServerProvider, and the configuration is read through
 * the model facade, so both setters must be called before search. The Solr response is converted
 * back into the application's result type; on a Solr or I/O error the stack trace is printed and
 * null is returned.
 */
package com.seldetia.solrbrowser.dataaccess.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.dataaccess.IFTS;
import com.seldetia.solrbrowser.dataaccess.ISolrAccess;
import com.seldetia.solrbrowser.dataaccess.helper.ISolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.helper.SolrQueryHandler;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.helper.SHIQueryConverter;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.io.IOException;
import java.util.List;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.params.SolrParams;

/**
 * Special FTS-Access to get results from more then one FTS-source core
 * @see MultiSrcTree
 */
public class MultiSrcFTSSolr implements IFTS, ISolrAccess{

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(MultiSrcTree.class);
	private List<String> ftsSolrUrls;
	private IModelFacadeRead mfr = null;
	private SolrClient solr = null;

	@Override
	public void setSolrServerProvider(ISolrServerProvider solrServerProvider) {
		solr = solrServerProvider.getSolrServer();
	}
	
	@Override
	public SolrClient getServer() {
		return solr;
	}
	
	@Override
	public SHIQueryResults search(SHIQuery query) {
		// Shards can only be set on a SolrQuery; if the converter returns another SolrParams type,
		// the query still runs, but only against the client's own core.
		SolrParams solrParam = SHIQueryConverter.convertToSolrQuery(query);
		LOGGER.debug("Query:" + solrParam);
		if(solrParam instanceof SolrQuery){
			//define shards
			SolrQuery solrQuery = (SolrQuery) solrParam;
			String solrfts = this.getConfig().getString("url.solr.server.core.fts");
			String solrftsEdit = this.getConfig().getString("url.solr.server.core.fts_edit");
			// Example: fts set to 'h/solr/fts' and fts_edit set to 'h/solr/fts_edit' give the
			// shards value 'h/solr/fts,h/solr/fts_edit'; a missing key is concatenated as the text
			// 'null'.
			solrQuery.setParam("shards", solrfts + "," + solrftsEdit);
			solrParam = solrQuery;
		}else{
			LOGGER.error("We do not get a SolrQuery-Object from SHIQueryConverter so we can not search on multiple shards");
		}
		// Stays null when the query throws, so callers must handle a null result.
		SHIQueryResults results = null;	
		try {
			// The request is sent as POST, so the parameters travel in the request body rather
			// than the URL.
			QueryResponse responseSolr = SolrQueryHandler.query(this.getServer(), solrParam, SolrRequest.METHOD.POST);
			results = SHIQueryConverter.convertToSHIQueryResults(responseSolr);
		} catch (SolrServerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return results;
	}

	@Override
	public QueryResponse searchWithSolrResult(SHIQuery query) {		
		return null;
	}

	/**
	 * property for the different fts-solr-URLs, currently ignored;
	 * the shard urls are read from the configuration
	 * @param ftsProperties
	 */
	public void setFTSUrlProperties(List<String> ftsProperties){
		//TODO needed?
	}

	/**
	 * Throws NullPointerException until setModelFacadeRead has been called, and search depends on
	 * it.
	 */
	public IConfigurationServiceProvider getConfig(){
		return mfr.getConfiguration();
	}

	public IModelFacadeRead getModelFacadeRead() {
		return mfr;
	}
	
	public void setModelFacadeRead(IModelFacadeRead mfr) {
		this.mfr = mfr;
	}
}
