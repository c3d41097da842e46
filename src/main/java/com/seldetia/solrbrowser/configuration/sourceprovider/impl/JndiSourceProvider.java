/*
 * Loads a properties file whose path is bound in JNDI under java:comp/env plus a configurable
 * name. That name has no default and must be set through setPropertiesEnvName.
 */
package com.seldetia.solrbrowser.configuration.sourceprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.impl.ApachePropertiesContainer;
import com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.lang.StringUtils;

public class JndiSourceProvider extends AApachePropertiesProvider implements ISourceProvider {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(JndiSourceProvider.class);

	private String name = "JndiSourceProvider";
	private String propertiesEnvName;

	public JndiSourceProvider() {

	}

	@Override
	public Configuration getConfig() {

		if (StringUtils.isEmpty(propertiesEnvName)) {
			LOGGER.info("No lookup variable set for jndi lookup! No system specific properties will be loaded!");
			// Returns null rather than an empty config, so callers must handle null, for example
			// before adding the result to a composite.
			return null;
		}

		Context ctx = null;
		String propertiesFileLocation = null;

		try {
			ctx = new InitialContext();
			propertiesFileLocation = (String) ctx.lookup("java:comp/env/" + propertiesEnvName);
		} catch (NamingException e) {
			LOGGER.warn("Could not setup initial context!\n" + e.getMessage());
		}

		// If the lookup failed, the location is null. new File(null) then throws
		// NullPointerException inside createProperties, which logs it and returns an empty
		// container.
		ApachePropertiesContainer pContainer = createProperties(propertiesFileLocation);

		return pContainer.getConfig();
	}

	public void setPropertiesEnvName(String propertiesEnvName) {
		this.propertiesEnvName = propertiesEnvName;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
