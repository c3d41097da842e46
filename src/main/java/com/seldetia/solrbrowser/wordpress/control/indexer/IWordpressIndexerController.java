package com.seldetia.solrbrowser.wordpress.control.indexer;

import com.seldetia.solrbrowser.wordpress.view.indexer.WordpressResponseWriter;

/**
 * Entry point for indexing WordPress content into Solr, reporting progress through the given
 * writer.
 */
public interface IWordpressIndexerController {

    /**
     * Updates the content from the connected wordpress API.
     * @param writer
     *          The {@link WordpressResponseWriter} to write to.
     */
	public void indexWordpressContent(WordpressResponseWriter writer);
	
}
