/*
 * Renames a list item's attribute keys using a key-to-key map read from configuration, leaving
 * unmapped keys untouched. The map is loaded on first use, so config and propertyPrefix must be
 * set before the first translateKeys call.
 */
package com.seldetia.solrbrowser.dataaccess.collection.translator;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.configuration.util.entry.StringMapConfigEntry;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemTranslator;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PropertyMappingTranslator implements IListItemTranslator {
	
	private static final StringMapConfigEntry ITEM_TRANSLATOR_MAPPINGS = new StringMapConfigEntry("ITEM_TRANSLATOR_MAPPINGS", new HashMap<String, String>());
	
	private IConfigurationServiceProvider config;
	/**
	 * Stays null until init runs on the first lookup; after that the same map is reused for every
	 * item.
	 */
	private Map<String, String> mappings = null;
	private String propertyPrefix;
	
	@Override
	public void translateKeys(SHIListItem item) {
		Map<String, String[]> attrs = item.getAttributes();
		Map<String, String[]> translatedAttrs = new HashMap<String, String[]>();
		Iterator<Map.Entry<String, String[]>> it = attrs.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, String[]> entry = it.next();
			if(configExists(entry.getKey())) {
				// Removing through the iterator and collecting the renamed entries in a separate
				// map avoids ConcurrentModificationException; they are merged only after the loop
				// ends.
				it.remove();
				translatedAttrs.put(getTranslatedKey(entry.getKey()), entry.getValue());
			}
		}
		// A renamed key overwrites any existing attribute of the same name; for example, mapping
		// a→b on {a:[1], b:[2]} leaves {b:[1]}.
		attrs.putAll(translatedAttrs);
	}
	
	private String getTranslatedKey(String key) {
		if(mappings == null) {
			init();
		}
		return mappings.get(key);
	}
	
	private boolean configExists(String key) {
		if(mappings == null) {
			init();
		}
		return mappings.containsKey(key);
	}
	
	private void init() {
		mappings = config.getStringMapEntry(propertyPrefix, ITEM_TRANSLATOR_MAPPINGS);
	}

	public IConfigurationServiceProvider getConfig() {
		return config;
	}

	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}

	public String getPropertyPrefix() {
		return propertyPrefix;
	}

	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

}
