/*
 * For configured Solr fields, removes every occurrence of the configured base URL from the string
 * value and returns the shortened value. Both settings are read from configuration on every call
 * rather than cached.
 */
package com.seldetia.solrbrowser.wordpress.control.indexer.fieldprocesssor;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import org.apache.solr.common.SolrInputDocument;

public class ResourceFieldProcessor implements IFieldProcessor {

	private IConfigurationServiceProvider config = null;

	
	@Override
	public Object process(SolrInputDocument document, String wordpressName, String fieldname, Object value) {
		if (config.getTypedProperty(PropertieEntry.WORDPRESS_RESOURCE_URL_FIELDS).contains(fieldname)) {
			// String.replace removes all occurrences, so a value made of the base URL followed by
			// /img/a.png becomes /img/a.png; a non-string value throws ClassCastException.
			value = ((String) value).replace(config.getTypedProperty(PropertieEntry.WORDPRESS_BASE_URL), "");
		}
		return value;
	}

	
	public IConfigurationServiceProvider getConfig() {
		return config;
	}

	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}
}
