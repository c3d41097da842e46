package com.seldetia.solrbrowser.wordpress.control.indexer.finalizers;

import org.apache.solr.common.SolrInputDocument;

/**
 * Finalizer interface for wordpress indexing; implementing classes can manipulate the whole document
 *
 */
public interface IWordpressDocFinalizer {
	
	/**
	 * Finalize document doc
	 * 
	 * @param doc the doc to be finalized
	 */
	public void finalizeDoc(SolrInputDocument doc);

}
