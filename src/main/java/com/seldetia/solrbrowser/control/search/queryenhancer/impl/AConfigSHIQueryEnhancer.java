/*
 * Adds a configuration provider and a property prefix for its lookups to the base enhancer. When
 * the prefix is null or empty, getPropertyPrefix stores the fully qualified class name as the
 * prefix and returns it, so later reads see that name too.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.StringUtil;

public abstract class AConfigSHIQueryEnhancer extends ABaseSHIQueryEnhancer {

	private String propertyPrefix;
	protected IConfigurationServiceProvider config;
	
	public String getPropertyPrefix() {
		if(StringUtil.isNullOrEmpty(propertyPrefix)) {
			setPropertyPrefix(getClass().getName());
		}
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
