/*
 * Finds a properties file through JNDI. The base class picks the first of context, subdomain or
 * host that has an entry under java:comp/env, with propertiesEnvName as the fallback. The String
 * bound to the chosen name is the file path that gets loaded. An environment provider must be set
 * before getConfig, because the base lookup reads it.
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

public class JndiContextSourceProvider extends AApachePropertiesProvider implements ISourceProvider {
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(JndiContextSourceProvider.class);
	
	private String name = "JndiContextSourceProvider";
	private String propertiesEnvName = "shi_server_properties";

	public JndiContextSourceProvider() {}
	
	@Override
	public Configuration getConfig() {

		String context = super.getJNDIPropertyLocation();
		
		String propertiesFileLocation = null;
		// Example: if no entry exists for the context, subdomain or host, the base returns "" and
		// java:comp/env/shi_server_properties is looked up instead.
		if(StringUtils.isBlank(context)) {
			context = propertiesEnvName;
			LOGGER.warn("could not get a context name, using '" + context + "'");
		} else {
			LOGGER.info("got context name: '" + context + "'");
		}
		
		Context ctx = null;
		try {
            ctx = new InitialContext();
            propertiesFileLocation = (String) ctx.lookup("java:comp/env/" + context);
        } catch (NamingException e) {
        	LOGGER.warn("Could not get jndi variable for context '" + context + "'!\n" + e.getMessage());
        }
		ApachePropertiesContainer pContainer = new ApachePropertiesContainer();
		
		// When the location is empty or could not be resolved, this returns the config of a fresh
		// container and loads nothing.
		if(StringUtils.isEmpty(propertiesFileLocation)) {
			LOGGER.info("no context specific properties file set for context '" + context + "'");
		} else {
			pContainer = createProperties(propertiesFileLocation);
		}
		
		return pContainer.getConfig();
	}

	@Override
	public String getName() {
		return name;
	}
	
	public void setPropertiesEnvName(String propertiesEnvName) {
		this.propertiesEnvName = propertiesEnvName;
	}
}
