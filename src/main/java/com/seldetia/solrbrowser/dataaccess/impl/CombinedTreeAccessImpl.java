/*
 * Tree access that routes every query through the CDP index first and the edit CDP index second.
 * It overrides the single method that all base-class queries pass through, so node lookups,
 * navigation and getNodesByQuery all follow this order. init registers both providers after the
 * parent's setup. Errors from a provider are collected so they do not stop the next provider from
 * being tried.
 */
package com.seldetia.solrbrowser.dataaccess.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.helper.ISolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.helper.LazySolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.helper.SolrQueryHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.params.SolrParams;

/**
 * tree access querying the CDP index and the edit CDP index, using the first one that delivers hits
 *
 */
public class CombinedTreeAccessImpl extends TreeAccessImpl
{

    private static final long serialVersionUID = 5659172767610324509L;
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(CombinedTreeAccessImpl.class);

    /**
     * Query order follows list order, so CDP is preferred over edit CDP.
     */
    List<ISolrServerProvider> serverProviders = new ArrayList<ISolrServerProvider>();

    @Override
    protected void init()
    {
        super.init();
        // Uses the facade from the base class, so it must already be set when init runs.
        this.serverProviders.add(new LazySolrServerProvider(this.getModelFacadeRead(), DataAccessTypes.CDP));
        this.serverProviders.add(new LazySolrServerProvider(this.getModelFacadeRead(), DataAccessTypes.EDIT_CDP));

    }

    @Override
    protected ASolrTreeAccessBase getNewInstance()
    {
        // The new instance gets its providers only when its own init runs.
        return new CombinedTreeAccessImpl();
    }

    @Override
    protected QueryResponse getQueryResponse(SolrParams solrQuery) throws SolrServerException, IOException 
    {
        QueryResponse ret = null;
        Exception toThrow = null;
        for (ISolrServerProvider provider : this.serverProviders)
        {
            try
            {
                QueryResponse response = SolrQueryHandler.query(provider.getSolrServer(), solrQuery, SolrRequest.METHOD.POST);
                // Null, missing or zero-hit results are kept as a fallback from the first provider
                // that answered, and the loop moves on.
                if (response == null || response.getResults() == null || response.getResults().getNumFound() <= 0)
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
            catch (SolrServerException | IOException e)
            {
                // Only the first error is kept for rethrowing; later ones are only logged.
                if (toThrow == null)
                {
                    toThrow = e;
                }
                LOGGER.error("error while querying solr",e);
            }
        }
        
        // rethrow the first error only if no provider delivered a response
		if (ret == null && toThrow != null)
		{
			// Restores the checked type required by the method signature. If CDP throws an
			// IOException and edit CDP returns zero hits, the empty response is returned and
			// nothing is thrown.
			if (toThrow instanceof SolrServerException)
			{
				throw (SolrServerException) toThrow;
			}
			else if (toThrow instanceof IOException)
			{
				throw (IOException) toThrow;
			}
		}
        
        return ret;
    }

}
