/*
 * For configured Solr field names, stores a copy of the value with every match of a configured
 * regular expression removed in a separate "_html_stripped" field. The original value is returned
 * unchanged. The field list and the pattern are both loaded together on the first call, so the
 * configuration provider must be set before then.
 */
package com.seldetia.solrbrowser.wordpress.control.indexer.fieldprocesssor;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.solr.common.SolrInputDocument;

public class HtmlStripFieldProcessor implements IFieldProcessor {

	private IConfigurationServiceProvider config = null;
	private List<String> htmlFields = null;
	private Pattern htmlStripPattern = null;
	
	@Override
	public Object process(SolrInputDocument document, String wordpressName, String fieldname, Object value) {
		if (htmlFields == null) {
			init();
		}
		// Unlike the date and facet processors, this checks the Solr field name.
		if (htmlFields.contains(fieldname)) {
			// The value is cast to String, so a non-string value in a listed field throws
			// ClassCastException.
			Matcher mat = htmlStripPattern.matcher((String)value);
			String stripped_value = mat.replaceAll("");
			document.setField(fieldname+"_html_stripped", stripped_value);
		}
		return value;
	}

	private void init() {
		htmlFields = config.getListEntry("", PropertieEntry.WORDPRESS_HTML_STRIP_FIELDS);
		htmlStripPattern = Pattern.compile(config.getStringEntry("", PropertieEntry.WORDPRESS_HTML_STRIP_PATTERN));
	}

	public IConfigurationServiceProvider getConfig() {
		return config;
	}

	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}
}
