/*
 * Supplies a Solr client: with no core type set it defers to the parent provider, otherwise it
 * builds a client for that core through SolrFactory once and reuses it.
 */
package com.seldetia.solrbrowser.dataaccess.helper;

import com.seldetia.solrbrowser.factory.SolrFactory;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import org.apache.solr.client.solrj.SolrClient;

/**
 * Provides the Solr client of a configurable core type, falling back to the simple provider if no core type is set.
 */
public class AdvancedSolrServerProvider extends SimpleSolrServerProvider {

	private String coreType = null;
	protected SolrClient solrServer = null;
	private ModelFacade modelFacade = null;
	
	public AdvancedSolrServerProvider() {
		super(null);
	}
	
	public AdvancedSolrServerProvider(SolrClient solrServer) {
		super(solrServer);
	}

	 @Override
	public SolrClient getSolrServer() {
		if (StringUtil.isNullOrEmpty(getCoreType(), true)) {
			 return super.getSolrServer();
		}
		if(solrServer == null) {
			// coreType must be an enum constant name such as "EDIT_FTS"; the lowercase form
			// "edit_fts" makes valueOf throw IllegalArgumentException. The client is cached, so
			// later changes to coreType or modelFacade do not replace it.
			solrServer = SolrFactory.getSolrServer(modelFacade, DataAccessTypes.valueOf(getCoreType()));
		}
		return solrServer;
	}

	public String getCoreType() {
		return coreType;
	}
	public void setCoreType(String coreType) {
		this.coreType = coreType;
	}

	public ModelFacade getModelFacade() {
		return modelFacade;
	}

	public void setModelFacade(ModelFacade modelFacade) {
		this.modelFacade = modelFacade;
	}
}
