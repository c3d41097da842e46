/*
 * Full-text search access that sends each search first to the FTS index and then to the edit FTS
 * index, returning the first result with hits. init registers the two providers after the parent's
 * setup, and their order decides which index is preferred. If no index has hits, the first result
 * that did arrive is returned. If every query fails, the result is null.
 */
package com.seldetia.solrbrowser.dataaccess.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.helper.ISolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.helper.LazySolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.helper.SolrQueryHandler;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.helper.SHIQueryConverter;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.ArrayList;
import java.util.List;

import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.params.SolrParams;

public class CombinedFTSSolrAccessImpl extends FTSSolrAccessImpl
{

	/**
	 * Query order follows list order, so the FTS provider is asked before the edit provider.
	 */
	List<ISolrServerProvider> serverProviders = new ArrayList<ISolrServerProvider>();
	
	@Override
	public void init(IModelFacadeRead mfr)
	{
		super.init(mfr);
		// Each call to init adds two more providers.
		this.serverProviders.add(new LazySolrServerProvider(mfr, DataAccessTypes.FTS));
		this.serverProviders.add(new LazySolrServerProvider(mfr, DataAccessTypes.EDIT_FTS));
	}
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(CombinedFTSSolrAccessImpl.class);
	
	@Override
	public SHIQueryResults search(SHIQuery query)
	{
		SHIQueryResults ret = null;
		SolrParams solrQuery = SHIQueryConverter.convertToSolrQuery(query);
		// the first provider delivering hits wins
		for (ISolrServerProvider provider : this.serverProviders)
        {
			try
			{
				QueryResponse responseSolr = SolrQueryHandler.query(provider.getSolrServer(), solrQuery, SolrRequest.METHOD.POST);
				SHIQueryResults response = SHIQueryConverter.convertToSHIQueryResults(responseSolr);
				// A result with no hits is kept as a fallback only if none is held yet: FTS with 0
				// hits and edit with 5 returns the edit result, and both with 0 return the FTS
				// result.
				if (response == null || response.getHitCount() <= 0)
				{
					if (ret == null)
					{
						ret = response;
					}
					continue;
				}
				else
				{
					ret = response;
					break;
				}
			}
			catch (Exception e)
			{
				// A failing provider is logged and skipped; if all fail, ret stays null.
				LOGGER.error("exception during solr query", e);
			}
        }
		
		return ret;
	}
	
	
}
