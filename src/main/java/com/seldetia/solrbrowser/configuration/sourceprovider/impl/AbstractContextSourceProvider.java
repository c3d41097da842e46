package com.seldetia.solrbrowser.configuration.sourceprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.environmentprovider.IEnvironmentProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.IContextEnvSourceProvider;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.File;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;

/**
 * Resolves where context-specific properties live, from JNDI or from the app's WEB-INF tree; the
 * environment provider must be set before either lookup runs.
 */
public abstract class AbstractContextSourceProvider implements IContextEnvSourceProvider {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(AbstractContextSourceProvider.class);
	private IEnvironmentProvider envProvider;
	
	/**
	 * Returns the String for the value location of the property.
	 * 
	 * <p>
	 * The Method does a lookup on "java:comp/env/" by checking app deployment context, subdomain and host.
	 * This could yield the following queries:
	 * <ul>
	 * <li>"java:comp/env/&lt;context path&gt;"</li>
	 * <li>"java:comp/env/&lt;subdomain&gt;"</li>
	 * <li>"java:comp/env/&lt;host&gt;"</li>
	 * </ul>
	 * The first found value for the queries will be returned. <br>
	 * If any of those queries return a value that is not null, this method returns the used name.
	 * If no context variable exists, an empty String is returned.
	 * </p>
	 * @return A String (not null) containing the name of the used environment variable.
	 */
	public String getJNDIPropertyLocation() {
		
		// Order of precedence is context path, then subdomain, then host; the first name with a
		// non-null JNDI entry wins.
		String context = envProvider.getContext();
		Object ctx = null;
		if (StringUtil.isNullOrEmpty(context)) {
			LOGGER.info("got no contextpath from envProvider");
		} else {
			LOGGER.info("got contextpath '" + context + "' trying to get jndi variable for it...");
			try {
				ctx = new InitialContext().lookup("java:comp/env/" + context);
				if (ctx != null) {
					LOGGER.info("variable for contextpath '" + context
							+ "' exists, returning context name");
					return context;
				}
			} catch (NamingException e) {
				ctx = null;
			}
			LOGGER.info("No context env variable found for context '"
					+ context + "'. Trying to get it via subDomain...");
		}

		String subDomain = envProvider.getSubDomain();
		if (StringUtil.isNullOrEmpty(subDomain)) {
			LOGGER.info("got no subDomain from envProvider");
		} else {
			LOGGER.info("got subDomain '" + subDomain
					+ "' trying to get jndi variable for it...");
			try {
				ctx = new InitialContext().lookup("java:comp/env/"
						+ subDomain);
				if (ctx != null) {
					LOGGER.info("variable for subDomain '" + subDomain
							+ "' exists, returning it as context name");
					return subDomain;
				}
			} catch (NamingException e) {
				ctx = null;
			}
			LOGGER.info("No subDomain env variable found for subDomain '"
					+ subDomain + "'. Trying to get it via host...");
		}

		String host = envProvider.getHost();
		if (StringUtil.isNullOrEmpty(host)) {
			LOGGER.info("got no host from envProvider");
		} else {
			LOGGER.info("got host '" + host + "' trying to get jndi variable for it...");
			try {
				ctx = new InitialContext().lookup("java:comp/env/"
						+ host);
				if (ctx != null) {
					LOGGER.info("variable for host '" + host + "' exists, returning it as context name");
					return host;
				}
			} catch (NamingException e) {
				ctx = null;
			}
			LOGGER.info("No host env variable found for host '"
					+ host + "'. Returning an empty file location.");
		}

		return "";
	}
	
	
	/**
	 * Returns the first existing folder under WEB-INF/properties for context, subdomain or host,
	 * trying an exact name before a partial match; empty string when nothing matches.
	 */
	public String getAppPropertyLocation() {

		String context = envProvider.getContext();
		String subDomain = envProvider.getSubDomain();
		String host = envProvider.getHost();
		
		// Backslash separators here; whether they resolve depends on FileUtil and the platform.
		String propPath = FileUtil.makeFileName(envProvider.getAppPath(), "WEB-INF\\properties\\");
		if(StringUtils.isBlank(propPath)) {
			return "";
		}
		
		if(StringUtils.isNotBlank(context)) {
			String contextPath = FileUtil.makeFileName(propPath, context);
			if(FileUtil.exists(contextPath)) {
				return contextPath;
			}
			// getPropertyPathByRegEx returns "" on no match, which the blank check rejects.
			if((contextPath = getPropertyPathByRegEx(propPath, context)) != null &&
				StringUtils.isNotBlank(contextPath) && 
				FileUtil.exists(contextPath)) {
				
				return contextPath;
			}
		}
		
		if(StringUtils.isNotBlank(subDomain)) {
			String subDomainPath = FileUtil.makeFileName(propPath, subDomain);
			if(FileUtil.exists(subDomainPath)) {
				return subDomainPath;
			}
			
			if((subDomainPath = getPropertyPathByRegEx(propPath, subDomain)) != null &&
				StringUtils.isNotBlank(subDomainPath) && 
				FileUtil.exists(subDomainPath)) {
				
				return subDomainPath;
			}
		}
		
		if(StringUtils.isNotBlank(host)) {
			String hostPath = FileUtil.makeFileName(propPath, host);
			if(FileUtil.exists(hostPath)) {
				return hostPath;
			}
			
			if((hostPath = getPropertyPathByRegEx(propPath, host)) != null &&
				StringUtils.isNotBlank(hostPath) && 
				FileUtil.exists(hostPath)) {
				
				return hostPath;
			}
		}
		
		return "";
	}
	
	/**
	 * Returns the path of the first sub folder of the given path whose name is contained in contextDir.
	 */
	private String getPropertyPathByRegEx(String path, String contextDir) {
		try {
			File propDir = new File(path);
			File[] children = propDir.listFiles();
			if(children != null) {
				for(File child : children) {
					if(child.isDirectory() &&
						StringUtils.isNotBlank(contextDir) && 
						contextDir.contains(child.getName())) {
						return FileUtil.makeFileName(path, child.getName());
					}
				}
			}
		} catch(Exception e) {
			LOGGER.error("Error occurred retrieving properties sub folder via regEx.", e);
		}
		
		return "";
	}
	
	@Override
	public void setEnvironmetProvider(IEnvironmentProvider envProvider) {
		this.envProvider = envProvider;		
	}
	
	public IEnvironmentProvider getEnvironmetProvider() {
		return envProvider;
	}
	
	
}
