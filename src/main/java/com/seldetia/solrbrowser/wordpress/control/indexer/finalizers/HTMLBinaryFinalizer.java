package com.seldetia.solrbrowser.wordpress.control.indexer.finalizers;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.util.entry.ConfigEntry;
import com.seldetia.solrbrowser.control.Controller;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.apache.solr.common.SolrInputDocument;

/**
 * HTML Finalizer - add raw html-fulltext of Wordpress content to a text field and, as UTF-8 bytes, to a binary field.
 * <p>
 * The HTML string is built by the configured {@link IHtmlContentBuilder}.
 * </p>
 */
public class HTMLBinaryFinalizer extends Controller implements IWordpressDocFinalizer {
	
	private IHtmlContentBuilder htmlContentBuilder;
	
	@Override
	public void finalizeDoc(SolrInputDocument doc) {
		
		// The builder must be set before use; the same string is written twice below.
		String htmlContent = htmlContentBuilder.buildHtmlString(doc);
		
		// Write html string to normal text field
		doc.addField(getProperty(PropertieEntry.WORDPRESS_HTML_TEXT_FIELD), htmlContent);
		// Write html string as binary to WORDPRESS_HTML_BINARY_FIELD
		doc.addField(getProperty(PropertieEntry.WORDPRESS_HTML_BINARY_FIELD),
				ByteBuffer.wrap(htmlContent.getBytes(StandardCharsets.UTF_8)));
	}

	public IHtmlContentBuilder getHtmlContentBuilder() {
		return htmlContentBuilder;
	}

	public void setHtmlContentBuilder(IHtmlContentBuilder htmlContentBuilder) {
		this.htmlContentBuilder = htmlContentBuilder;
	}
	

}
