/*
 * Rewrites one configuration value, given its key and the configuration it may consult.
 */
package com.seldetia.solrbrowser.configuration.replacementprovider;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

public interface IReplacementProvider {

	public abstract String replace(String key, String value, IConfigurationServiceProvider config);
	
}
