/*
 * Stamps each item with a "productIdent" attribute holding the ROOT_NODE string entry. The entry
 * is looked up in the configuration provider under propertyPrefix, and it overwrites any earlier
 * value.
 */
package com.seldetia.solrbrowser.dataaccess.collection.enhancer;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

public class ProductIdentEnhancer implements IListItemEnhancer {
	
	/**
	 * Empty by default. It is passed unchanged as the prefix of the configuration lookup.
	 */
	private String propertyPrefix = "";

	private IConfigurationServiceProvider config;

	@Override
	public void enhance(SHIListItem item) {
		// config must be injected before enhance is called. The looked-up string is wrapped in a
		// one-element array.
		item.getAttributes().put("productIdent",
				new String[] { config.getStringEntry(propertyPrefix, PropertieEntry.ROOT_NODE) });
	}

	public String getPropertyPrefix() {
		return propertyPrefix;
	}

	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	public IConfigurationServiceProvider getConfig() {
		return config;
	}

	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}

}
