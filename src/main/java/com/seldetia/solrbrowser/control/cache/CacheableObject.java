/*
 * Carries a property prefix and a configuration provider, both set once in the constructor and
 * returned unchanged through the IConfigurable getters; there are no setters, so the pair cannot
 * change after construction.
 */
package com.seldetia.solrbrowser.control.cache;

import com.seldetia.solrbrowser.configuration.manager.IConfigurable;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

public class CacheableObject implements IConfigurable {
	
	private String propertyPrefix;
	private IConfigurationServiceProvider configuration;

	public CacheableObject(String propertyPrefix, IConfigurationServiceProvider configuration) {
		this.propertyPrefix = propertyPrefix;
		this.configuration = configuration;
	}
	
	@Override
	public String getPropertyPrefix() {
		return propertyPrefix;
	}

	@Override
	public IConfigurationServiceProvider getConfiguration() {
		return configuration;
	}

}
