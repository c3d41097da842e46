/*
 * Wraps the path of one external properties file. getConfig loads it through createProperties on
 * first use.
 */
package com.seldetia.solrbrowser.configuration.sourceprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.impl.ApachePropertiesContainer;
import com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider;

import org.apache.commons.configuration2.Configuration;

/**
 * Loads an external properties file. The file is read once on first access and cached afterwards.
 */
public class ExtFileSourceProvider extends AApachePropertiesProvider implements ISourceProvider {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ExtFileSourceProvider.class);
	
	
	private String name = "ExtFileSourceProvider";
	private String source = "";
	private ApachePropertiesContainer propertiesContainer;

	public ExtFileSourceProvider(String source) {
		this.source = source;
		this.name = "ExtFileSourceProvider";
	}
	public ExtFileSourceProvider(String source, char delimiter) {
		this.source = source;
		this.name = "ExtFileSourceProvider";
	}


	@Override
	public Configuration getConfig() {
		// createProperties never returns null, so after the first call the file is not read again.
		// This holds even if that first load failed and left the container without a config, and
		// later changes to the file are not picked up.
		if(propertiesContainer == null) {
			this.propertiesContainer = createProperties(source);
		}
		return propertiesContainer.getConfig();
	}
	
	@Override
	public String getName() {
		return name;
	}
}
