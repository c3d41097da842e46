package com.seldetia.solrbrowser.wordpress.control.indexer.finalizers;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;

import org.apache.solr.common.SolrInputDocument;

/**
 * Builds the HTML body of an indexed WordPress document from the WORDPRESS_HTML_TEMPLATE setting:
 * ${title} is the document's title, ${teaser} its text (the HTML content of the post); the
 * document carries no link boxes, so ${linkboxesHTML} stays empty.
 */
public class TemplateHtmlContentBuilder extends Controller implements IHtmlContentBuilder {

	@Override
	public String buildHtmlString(SolrInputDocument solrDoc) {
		// Title and text go in verbatim, without HTML escaping. The title is inserted first, so a
		// "${teaser}" inside it is replaced too.
		return getProperty(PropertieEntry.WORDPRESS_HTML_TEMPLATE)
				.replace("${title}", value(solrDoc, "title"))
				.replace("${teaser}", value(solrDoc, "text"))
				.replace("${linkboxesHTML}", "");
	}

	/**
	 * A missing field gives ""; for a multivalued field only the first value is used.
	 */
	private static String value(SolrInputDocument solrDoc, String field) {
		Object value = solrDoc.getFieldValue(field);
		return value == null ? "" : value.toString();
	}
}
