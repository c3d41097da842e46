package com.seldetia.solrbrowser.configuration;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

/**
 * base class intended to be a base class for beans/classes that need
 * to say they want to be configurable
 * 
 * classes extending this class can provide a propertyPrefix (like
 * "com.seldetia.solrbrowser.someconfigurableclass."), it must be made sure that
 * every property this class reads from configuration starts with the given
 * prefix. If the prefix is null the canonical name of the current class is used
 * 
 */
@Deprecated
public class Configurable {

	private IConfigurationServiceProvider config = null;

	public void setConfiguration(IConfigurationServiceProvider config) {
		this.config = config;
	}

	protected IConfigurationServiceProvider getConfiguration() {
		return config;
	}

	/**
	 * all configuration keys that are read through this mechanism should start
	 * with this configured prefix
	 */
	protected String propertyPrefix = "";

	/**
	 * Passing null here makes getPropertyPrefix fall back to the canonical class name; an empty
	 * string is kept and becomes just ".".
	 */
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	/**
	 * Normalizes lazily and writes the result back, so the first call fixes the stored prefix to
	 * always end with a dot.
	 */
	public String getPropertyPrefix() {
		if (propertyPrefix == null) {
			// getCanonicalName returns null for anonymous and local classes, so the endsWith call
			// below would then throw.
			propertyPrefix = getClass().getCanonicalName();
		}
		if (!propertyPrefix.endsWith(".")) {
			propertyPrefix += ".";
		}
		return propertyPrefix;
	}
}
