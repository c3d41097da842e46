/*
 * Adds a facet variant for configured WordPress fields: a non-empty string value gets a "_facet"
 * field holding its upper-cased first letter, an underscore and the full value. The field's own
 * value is always returned unchanged. The facet list is loaded from configuration on the first
 * call.
 */
package com.seldetia.solrbrowser.wordpress.control.indexer.fieldprocesssor;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.util.List;

import org.apache.solr.common.SolrInputDocument;

public class FacetFieldProcessor implements IFieldProcessor {

	private List<String> facetFields = null;
	private IConfigurationServiceProvider config = null;
	
	@Override
	public Object process(SolrInputDocument document, String wordpressName, String fieldname, Object value) {
		if (facetFields == null) {
			initFacetFields();
		}
		// Membership is checked by WordPress name, while the facet field is named after the Solr
		// name.
		if (facetFields.contains(wordpressName)) {
			addFacetValue(value, fieldname, document);
		}
		return value;
	}

	private void initFacetFields() {
		facetFields = config.getListEntry("", PropertieEntry.WORDPRESS_FACET_FIELDS);
	}

	private void addFacetValue(Object value, String solrName, SolrInputDocument document) {
		String solrValue = null;
		if (!"".equals(value) && value instanceof String) {
			String valueString = (String) value;
			// For example "apple" becomes "A_apple"; setField replaces any facet value set earlier
			// for this field.
			solrValue = valueString.substring(0,1).toUpperCase()+"_"+valueString;
			document.setField(solrName+"_facet", solrValue);
		}
	}

	public IConfigurationServiceProvider getConfig() {
		return config;
	}
	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}
}
