/*
 * Gives the abstract base new instances of this same class through getNewInstance, adding nothing
 * else.
 */
package com.seldetia.solrbrowser.dataaccess.edit.impl;

import com.seldetia.solrbrowser.dataaccess.impl.ASolrTreeAccessBase;

@SuppressWarnings("deprecation")
public class SolrTreeEdit extends ASolrTreeEditImpl {

	@Override
	protected ASolrTreeAccessBase getNewInstance() {
		return new SolrTreeEdit();
	}
}
