/*
 * Supplies an environment whose only computed value is the application path, derived from where
 * this class was loaded; every other getter returns null. The path is worked out on the first call
 * and cached in appPath. It is cached only when a directory was found, so a failed lookup is tried
 * again on the next call.
 */
package com.seldetia.solrbrowser.configuration.manager.impl.std;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.environmentprovider.IEnvironmentProvider;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.List;

public class DefaultConfigEnvironmentProvider implements IEnvironmentProvider {
	private ISHILogger LOGGER = ShiLoggerFactory.getLogger(DefaultConfigEnvironmentProvider.class);
	
	String appPath;
	
	@Override
	public String getAppPath() {
		if(appPath == null) {
			String appDir = null;
			URL url;
			try {
				url = getClass().getResource("").toURI().toURL();			
				// The raw URL path is kept for protocols other than jar and file.
				appDir = url.getPath();
				if(url.getProtocol().equals("jar")) {
				    JarURLConnection urlConnection = (JarURLConnection) url.openConnection();
				    // For a jar, the directory holding the jar file is used, such as
				    // .../WEB-INF/lib.
				    appDir = new File(urlConnection.getJarFileURL().toURI()).getParent();
				} else if (url.getProtocol().equals("file")) {
					appDir =new File(url.toURI()).getParent();
				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage(),e);
			}			
			
			if(appDir != null) {
				// Cuts at WEB-INF and drops the separator before it: "/srv/app/WEB-INF/lib" splits
				// into "/srv/app/" and "/lib", giving "/srv/app". A path ending in WEB-INF splits
				// into one part, because trailing empty strings are dropped, and is kept whole.
				String[] appDirParts = appDir.split("WEB-INF");
				if(appDirParts.length == 2) {
					appPath = appDirParts[0].substring(0, appDirParts[0].length()-1);
				} else {
					appPath = appDir;
				}
			}
		}
		return appPath;
	}

	@Override
	public String getBaseURL() {
		return null;
	}

	@Override
	public List<String> getClientIPs() {
		return null;
	}

	@Override
	public String getContext() {
		return null;
	}

	@Override
	public String getDomain() {
		return null;
	}

	@Override
	public String getHost() {
		return null;
	}

	@Override
	public String getSubDomain() {
		return null;
	}

	@Override
	public String getURL() {
		return null;
	}

	@Override
	public String getUserName() {
		return null;
	}

}
