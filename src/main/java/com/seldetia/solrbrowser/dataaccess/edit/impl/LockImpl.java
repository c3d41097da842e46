/*
 * The first call to init builds a Solr client from the model facade's configuration, unless a
 * server provider was already set. Later calls do nothing, so the model facade must be set before
 * that first call.
 */
package com.seldetia.solrbrowser.dataaccess.edit.impl;

import com.seldetia.solrbrowser.dataaccess.helper.SimpleSolrServerProvider;
import com.seldetia.solrbrowser.factory.SolrFactory;

public class LockImpl extends ASolrLockManager {

	private boolean init = false;


	public void init() {
		if (!init) {
			init = true;
			if (getServerProvider() == null) {
				SimpleSolrServerProvider provider = new SimpleSolrServerProvider(SolrFactory
						.getSolrClientFTS(getModelFacade().getConfiguration()));
				setServerProvider(provider);
			}
		}
	}
}
