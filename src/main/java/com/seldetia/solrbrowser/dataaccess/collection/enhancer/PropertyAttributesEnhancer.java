/*
 * Adds configured default attributes to an item. A string map read from configuration under the
 * LIST_ITEM_PROPERTY entry, with propertyPrefix, is merged into the item's attributes, and keys
 * the item already has are not replaced.
 */
package com.seldetia.solrbrowser.dataaccess.collection.enhancer;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.configuration.util.entry.StringMapConfigEntry;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.HashMap;
import java.util.Map;

public class PropertyAttributesEnhancer implements IListItemEnhancer {

	private static final StringMapConfigEntry LIST_ITEM_PROPERTY = new StringMapConfigEntry("LIST_ITEM_PROPERTY",
			new HashMap<>());
	private IConfigurationServiceProvider config;
	private String propertyPrefix = "";

	@Override
	public void enhance(SHIListItem item) {
		Map<String, String[]> currentAttributes = item.getAttributes();
		// config must be injected first. Each configured value becomes a one-element array.
		Map<String, String> configuredAttributes = config.getStringMapEntry(propertyPrefix, LIST_ITEM_PROPERTY);
		configuredAttributes.entrySet().stream()
				.forEach(entry -> currentAttributes.putIfAbsent(entry.getKey(), new String[] { entry.getValue() }));
		item.setAttributes(currentAttributes);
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
