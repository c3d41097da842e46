/*
 * Copies every configured static key/value pair into the document, but only while the ID field is
 * being processed. This ties the writes to one moment per document, and the processed value itself
 * is returned unchanged.
 */
package com.seldetia.solrbrowser.wordpress.control.indexer.fieldprocesssor;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.util.Map;

import org.apache.solr.common.SolrInputDocument;

public class StaticFieldProcessor implements IFieldProcessor {

	private IConfigurationServiceProvider config = null;
	
	@Override
	public Object process(SolrInputDocument document, String wordpressName, String fieldname, Object value) {
		// Comparison uses equals on the configured ID name, so static fields are written each time
		// the ID field passes through; setField overwrites earlier values rather than adding
		// duplicates.
		if (getIdField().equals(fieldname)) {
			Map<String, String> statics = getConfig().getStringMapEntry("", PropertieEntry.WORDPRESS_STATIC_FIELDS);
			for (Map.Entry<String, String> entry : statics.entrySet()) {
				document.setField(entry.getKey(), entry.getValue());
			}
		}
		return value;
	}
	
	private Object getIdField() {
		return getConfig().getStringEntry("", PropertieEntry.WORDPRESS_ID_FIELD);
	}
	
	public IConfigurationServiceProvider getConfig() {
		return config;
	}

	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}

}
