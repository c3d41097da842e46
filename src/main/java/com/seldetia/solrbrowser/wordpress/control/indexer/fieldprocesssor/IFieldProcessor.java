package com.seldetia.solrbrowser.wordpress.control.indexer.fieldprocesssor;

import org.apache.solr.common.SolrInputDocument;

/**
 * An interface for classes that allow manipulating fields during indexing
 *
 */
public interface IFieldProcessor {

	/**
	 * Process a field given by wordpressName, where the current solr field is fieldname and the current fieldvalue is value.
	 * The manipulated document can be accessed and manipulated with document param; the returned Object is the value
	 * to use for the currently processed field
	 * 
	 * @param document current solr document from wordpress
	 * @param wordpressName wordpressName of processed field
	 * @param fieldname solrname of processed field
	 * @param value current fieldvalue
	 * 
	 * @return value current fieldvalue after processing
	 */
	public Object process(SolrInputDocument document, String wordpressName, String fieldname, Object value);	
}
