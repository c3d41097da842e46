package com.seldetia.solrbrowser.configuration.sourceprovider;

import com.seldetia.solrbrowser.configuration.manager.IPropertiesContainer;

/**
 * A source of properties for the configuration manager.
 */
public interface ISourceProvider {

	public IPropertiesContainer getProperties();
	/**
	 * A name which will be used to report results from loading and parsing config data
	 */
	public String getName();
}
