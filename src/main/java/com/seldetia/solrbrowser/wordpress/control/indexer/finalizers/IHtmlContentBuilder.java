package com.seldetia.solrbrowser.wordpress.control.indexer.finalizers;

import org.apache.solr.common.SolrInputDocument;

/**
 * Interface for html body string builders
 *
 */
public interface IHtmlContentBuilder {
	
	/**
	 * Build an html doc body string from given solr doc; a special structure e.g. defined by solrdoc fields is possible
	 * @param solrDoc solr document containing fields needed to build the html string
	 * @return html fulltext body 
	 */
	public String buildHtmlString(SolrInputDocument solrDoc);

}
