/*
 * Loads every file in the properties folder chosen for the current context, subdomain or host
 * under WEB-INF/properties and merges them into one configuration. When no such folder exists it
 * falls back to the global default file. An environment provider must be set first, since the
 * location lookup reads it.
 */
package com.seldetia.solrbrowser.configuration.sourceprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider;

import java.io.File;

import org.apache.commons.configuration2.CompositeConfiguration;
import org.apache.commons.configuration2.Configuration;
import org.apache.commons.lang.StringUtils;

public class ContextSourceProvider extends AApachePropertiesProvider implements ISourceProvider {
	

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ContextSourceProvider.class);
	
	private String name = "ContextSourceProvider";
	private String defaultPropertiesFile = "web.properties";

	public ContextSourceProvider() {}
	
	@Override
	public Configuration getConfig() {

		String contextPath = super.getAppPropertyLocation();
		if(StringUtils.isBlank(contextPath)) {
			return createProperties(super.getEnvironmetProvider().getAppPath() + "/WEB-INF/properties/global/" + defaultPropertiesFile).getConfig();
		}
		
		File propertiesFiles = new File(contextPath);
		CompositeConfiguration config = new CompositeConfiguration();
		// File.listFiles gives no guaranteed order, and the composite answers a key from the first
		// file added. So which file wins on a duplicate key can vary.
		for(File file : propertiesFiles.listFiles()) {
			config.addConfiguration(createProperties(file.getAbsolutePath()).getConfig());
		}

		return config;
	}

	@Override
	public String getName() {
		return name;
	}
	
	
	public String getDefaultPropertiesFile() {
		return defaultPropertiesFile;
	}

	public void setDefaultPropertiesFile(String defaultPropertiesFile) {
		this.defaultPropertiesFile = defaultPropertiesFile;
	}


}
