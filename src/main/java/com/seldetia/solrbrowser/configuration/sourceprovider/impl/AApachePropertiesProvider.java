/*
 * Shared base for providers backed by commons-configuration. createProperties turns a file path
 * into a properties container. getProperties wraps whatever a subclass's getConfig returns in a
 * new container on each call, so a subclass that builds its config inside getConfig is read again
 * on every getProperties call. Loading never throws to the caller: failures are logged and give a
 * container without a config.
 */
package com.seldetia.solrbrowser.configuration.sourceprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IPropertiesContainer;
import com.seldetia.solrbrowser.configuration.manager.impl.ApachePropertiesContainer;
import com.seldetia.solrbrowser.configuration.sourceprovider.IApachePropertiesProvider;

import java.io.File;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.convert.DefaultListDelimiterHandler;

public abstract class AApachePropertiesProvider extends AbstractContextSourceProvider implements IApachePropertiesProvider {
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(AApachePropertiesProvider.class);
	
	protected ApachePropertiesContainer createProperties(String source) {
		PropertiesConfiguration configuration = null;
		try {
			File propFile = new File(source);
			// A missing file is only logged. A nonexistent path is not a directory, so the builder
			// below is still tried, and any exception it raises is caught further down.
			if(!propFile.exists()) {
				LOGGER.error(String.format("Could not find properties: %s (%s)", source, propFile.getAbsolutePath()));
			}
			
			// Directories are skipped, which leaves configuration null, so the returned container
			// has no config.
			if(!propFile.isDirectory()) {
				Parameters parameters = new Parameters();
				// '#' splits values into lists and include directives are followed. Getters on the
				// result throw for missing keys rather than returning a default.
				FileBasedConfigurationBuilder<PropertiesConfiguration> builder =
				    new FileBasedConfigurationBuilder<PropertiesConfiguration>(PropertiesConfiguration.class)
				        .configure(parameters.properties()
				            .setFile(propFile)
				            .setThrowExceptionOnMissing(true)
				            .setListDelimiterHandler(new DefaultListDelimiterHandler('#'))
				            .setIncludesAllowed(true));

				configuration = builder.getConfiguration();
			}
		} catch (Exception e) {
			LOGGER.error("" + "Could not load properties: " + source, e);
		} catch(NoClassDefFoundError ndf) {
			LOGGER.error(
					"\tCould not find apropriate classes for use with this version of the configuration-manager.\n"
					+ "\tIf you are updating a JSF-Project to solrbrowser-master:\n"
					+ "\tYou probably have to exclude commons-beanutils from myfaces via pom.\n"
					+ "\tsolrbrowser.configuration includes commons-beanutils 1.9.4 which is for some reason overwritten by version 1.8.3 from myfaces.\n"
					+ "\tExcluding this version from myfaces in the web-project should fix this issue.\n", ndf);
		}
		
		ApachePropertiesContainer pContainer = new ApachePropertiesContainer();
		if(configuration != null) {
			pContainer.setConfig(configuration);
		}
		
		return pContainer;
	}
	
	@Override
	public IPropertiesContainer getProperties() {
		ApachePropertiesContainer pContainer = new ApachePropertiesContainer();
		pContainer.setConfig(getConfig());
		return pContainer;
	}
}
