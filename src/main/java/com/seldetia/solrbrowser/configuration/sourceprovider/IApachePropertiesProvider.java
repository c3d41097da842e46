/*
 * Provider whose properties come from a commons-configuration Configuration object.
 */
package com.seldetia.solrbrowser.configuration.sourceprovider;

import org.apache.commons.configuration2.Configuration;

public interface IApachePropertiesProvider extends ISourceProvider {
	public Configuration getConfig();
}
