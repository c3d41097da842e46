package com.seldetia.solrbrowser.wordpress.control.indexer.fieldprocesssor;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.util.List;

import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;

/**
 * Adds each value to its Solr field, turning repeated names into multivalued fields unless the
 * field is listed as single valued.
 */
public class DefaultFieldProcessor implements IFieldProcessor {

	private List<String> forceSingleValueFields;
	private IConfigurationServiceProvider config = null;
	
	@Override
	public Object process(SolrInputDocument document, String wordpressName, String fieldname, Object value) {
		if (forceSingleValueFields == null) {
			init();
		}
		// For a single-valued field a later value replaces the first only while it is null or
		// empty, so the first non-empty value wins.
		if (document.containsKey(fieldname)) {
			SolrInputField field_value = document.get(fieldname);
			if (forceSingleValueFields.contains(fieldname)) {
				Object val = field_value.getFirstValue();
				// Only set a value if the field has no non-empty first value yet
				if (val == null || String.valueOf(val).isEmpty()) {
					document.setField(fieldname, value);
				}
			} else {
				field_value.addValue(value);
			}
		} else {
			document.setField(fieldname, value);
		}
		return value;
	}
	
	private void init() {
		forceSingleValueFields = config.getListEntry("", PropertieEntry.WORDPRESS_FORCE_SINGLE_VALUE_FIELDS);
	}

	public IConfigurationServiceProvider getConfig() {
		return config;
	}

	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}
}
