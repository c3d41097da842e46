package com.seldetia.solrbrowser.configuration.sourceprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.environmentprovider.IEnvironmentProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.IContextEnvSourceProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider;
import com.seldetia.solrbrowser.util.impl.FileUtil;

import org.apache.commons.configuration2.Configuration;

/**
 * Loads the default properties, unconfigured and no fancy context stuff.
 * Sets up the file name for default properties. <br>
 * Defaults the file name to <code>web.properties</code>, which is looked up in
 * <code>/WEB-INF/properties/global/</code> of the app path, or taken as plain file path
 * if no environment provider is set.
 */
public class DefaultSourceProvider extends AApachePropertiesProvider implements ISourceProvider, IContextEnvSourceProvider {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DefaultSourceProvider.class);
	
	private String name = "DefaultSourceProvider";
	
	private String defaultPropertiesFile = "web.properties";
	
	/**
	 * Separate from the field in AbstractContextSourceProvider; setting it here does not give the
	 * inherited lookups an environment provider.
	 */
	private IEnvironmentProvider envProvider;

	public DefaultSourceProvider() {
		
	}

	@Override
	public Configuration getConfig() {
		// Without an environment provider the file name is resolved against the working directory.
		if(envProvider != null) {
			return createProperties(
				FileUtil.makeFileName(
						envProvider.getAppPath(), 
						"/WEB-INF/properties/global/" + defaultPropertiesFile)).getConfig();
		}
		
		return createProperties(defaultPropertiesFile).getConfig();
	}

	@Override
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getDefaultPropertiesFile() {
		return defaultPropertiesFile;
	}

	public void setDefaultPropertiesFile(String defaultPropertiesFile) {
		this.defaultPropertiesFile = defaultPropertiesFile;
	}

	@Override
	public void setEnvironmetProvider(IEnvironmentProvider envProvider) {
		this.envProvider = envProvider;
	}

}
