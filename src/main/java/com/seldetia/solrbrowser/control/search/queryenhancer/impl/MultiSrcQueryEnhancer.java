/*
 * When Solr cloud is not active, builds the shards parameter from the configured fts, edit_fts and
 * notes core URLs plus the additional shards of SolrShardQueryEnhancer, joined by its
 * connectShardParams. With cloud active the query is left unchanged.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.HashSet;
import java.util.Set;

public class MultiSrcQueryEnhancer extends SolrShardQueryEnhancer implements ISHIQueryEnhancer {

private String name = "MultiSrcQueryEnhancer";
	
	/**
	 * Used as the prefix for both boolean flags read in enhance; it defaults to the canonical
	 * class name.
	 */
	private String propertyPrefix = MultiSrcQueryEnhancer.class.getCanonicalName();
	
	public void enhance( SHIQuery query ) {
		if (!getModelFacade().getConfiguration().getBooleanEntry(propertyPrefix, PropertieEntry.SOLR_CLOUD_ACTIVE)) {
			// The HashSet drops a URL configured twice and keeps no insertion order.
			Set<String> shards = new HashSet<String>();
			String solrfts =  getModelFacade().getConfiguration().getString("url.solr.server.core.fts");
			
			if (! StringUtil.isNullOrEmpty(solrfts, true)) {
			    shards.add(solrfts);
			  }
			
			String solrftsEdit =  getModelFacade().getConfiguration().getString("url.solr.server.core.edit_fts");
			
			if (! StringUtil.isNullOrEmpty(solrftsEdit, true)) {
			    shards.add(solrftsEdit);
			  }

			String solrNotes =  getModelFacade().getConfiguration().getString("url.solr.server.core.notes");
			
			if (! StringUtil.isNullOrEmpty(solrNotes, true)) {
				// The notes core is added only when its URL is configured and the
				// SEARCH_NOTES_CORE flag is set for this prefix.
				if(getModelFacade().getConfiguration().getBooleanEntry(propertyPrefix, PropertieEntry.SEARCH_NOTES_CORE))
					shards.add(solrNotes);
			}


			shards.addAll(super.getAdditionalShards());
			String shardsParameter = super.connectShardParams(shards);
			query.addParam("shards", shardsParameter);
		}
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the propertyPrefix
	 */
	public String getPropertyPrefix() {
		return propertyPrefix;
	}

	/**
	 * @param propertyPrefix the propertyPrefix to set
	 */
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}
}
