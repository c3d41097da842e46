/*
 * Finds HTTP proxy settings by trying three sources in turn: the Java proxy selector for the
 * configured update URL, the prefs.js file of a Firefox profile, and host and port entries in a
 * user settings file named by the configuration. getProxyModel writes the first source that yields
 * a result into the model from ProxyModel.getInstance and returns it, or returns null if none
 * does. If that model already holds a non-blank host and a positive port, it is returned at once.
 * The file getters and setters work on the settings file directly.
 */
package com.seldetia.solrbrowser.control.proxy.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.configuration.util.entry.StringConfigEntry;
import com.seldetia.solrbrowser.control.proxy.IProxyService;
import com.seldetia.solrbrowser.model.proxy.ProxyModel;
import com.seldetia.solrbrowser.util.impl.SHIUserModUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class ProxyService implements IProxyService {
		
	public static final String PROXYSERVER = "proxyServer";
	public static final String PROXYPORT = "proxyPort";
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ProxyService.class);	
	private static final StringConfigEntry CONFIG_FILE = PropertieEntry.ONLINE_UPDATE_PROXY_CONFIG;
	
	private static final StringConfigEntry PROXY_URL = PropertieEntry.ONLINE_UPDATE_PROXY_URL;
			
	private static final String APP_FOLDER_PATH = System.getenv("APPDATA");
	private static final String FF_PROFILE_PATH = APP_FOLDER_PATH + "\\Mozilla\\Firefox\\Profiles\\";
	/**
	 * Lowercase letters, digits or spaces, then any single character and default, as in
	 * ab12cd.default or ab12cd.default-release.
	 */
	private static final String FF_PROFILE_FOLDER_PATTERN = "^[a-z 0-9]+.default.*$";
	private static final String FF_CONFIG_FILENAME = "\\prefs.js";
	
	private IConfigurationServiceProvider configuration;
		
	/*
	 * Should try to get proxy settings in the following order:
	 * 1. Try to read from the OS system's IE options 
	 * 2. Try to read from Firefox if available 
	 * 3. Try to read from mod file 
	 * 4. else return null
	 * 
	 */
	@Override
	public ProxyModel getProxyModel() {
				
		LOGGER.debug("Get ProxyModel Instance...");
		ProxyModel pModel = ProxyModel.getInstance();
		
		/* If proxy settings are available, then return on point */
		if (StringUtils.isNotBlank(pModel.getHost()) && pModel.getPort() > 0) {
			LOGGER.debug("ProxyModel already configured, just returning...");
			return pModel;
		}
		
		
		LOGGER.debug("Proxy 1: Try reading from local Internet options...");
		// A null address means the selector gave no proxy address, so the next source is tried.
		InetSocketAddress adress = getOSProxySettings();
		if(adress!=null) {
			pModel.setHost(adress.getHostName());
			pModel.setPort(adress.getPort());
			return pModel;
		}
			
		LOGGER.debug("Proxy 2: Try reading from Firefox pref.js...");
		HashMap<String, String> ffProxyMap = getMFFProxySettings();
		if(ffProxyMap!=null) {			
			pModel.setHost(ffProxyMap.get("host"));
			// A port value that is not a plain integer makes Integer.valueOf throw
			// NumberFormatException to the caller.
			pModel.setPort(Integer.valueOf(ffProxyMap.get("port")));
			return pModel;
		}

		LOGGER.debug("Proxy 3: Try reading from mod file...");
		String host = getProxyHostFromFile();
		int port = getProxyPortFromFile();
		// The file getters return an empty string and -1 for missing entries, which fail this
		// check.
		if(StringUtils.isNotBlank(host) && port > 0) {
			pModel.setHost(host);
			pModel.setPort(port);
			return pModel;
		}
		
		LOGGER.debug("Proxy 4: No proxy settings found, returning null...");
		return null;
	}

	
	/**
	 * Keeps the address of the last proxy the selector lists. A DIRECT entry has a null address,
	 * so a list holding only DIRECT yields null. Exceptions, such as a bad URI, are printed and
	 * keep any address already read.
	 */
	private InetSocketAddress getOSProxySettings() {

        InetSocketAddress addr = null;
        
        try {
            System.setProperty("java.net.useSystemProxies", "true");
            List< Proxy > l = ProxySelector.getDefault().select(
                    new URI( this.configuration.getStringEntry("", PROXY_URL) ));

            for (Iterator<Proxy> iter = l.iterator(); iter.hasNext(); ) {
                Proxy proxy = iter.next();
                addr = (InetSocketAddress) proxy.address();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
                
		return addr;
	}
	
	/**
	 * Collects each line that mentions network.proxy, with the user_pref wrapper and quotes
	 * stripped. For example, user_pref("network.proxy.http_port", 8080); becomes
	 * network.proxy.http_port, 8080. Returns null unless a raw line contains "network.proxy.type",
	 * 1, or when the file cannot be read. When no profile matched, the folder part of the path is
	 * empty.
	 */
	private HashMap<String, String> getMFFProxySettings() {
		
		String randomConfigFolder = "";
		
		try {
			
			randomConfigFolder = getRandomFFfolder(FF_PROFILE_PATH);
			File appData = new File(FF_PROFILE_PATH + randomConfigFolder + FF_CONFIG_FILENAME);					
			
			List<String> fileContent = new ArrayList<String>();
			fileContent = FileUtils.readLines(appData);		
			
			List<String> proxyContent = new ArrayList<String>();
			boolean create_FFProxyObject = false;
			
			/* Check file content for proxy information */
			for(String jsLine : fileContent) {
				if(jsLine.contains("network.proxy")) {
					proxyContent.add(jsLine.replaceAll("(user_pref\\()|(\\);)|\"", ""));
				}
				if(jsLine.contains("\"network.proxy.type\", 1")) {
					create_FFProxyObject = true;
				}
			}	
			
			/* Return on point, if there is no data that will show if proxy settings are actually used for FF! */
			if(!create_FFProxyObject) return null;
			return createFFProxyObject(proxyContent);		
			
		} catch (IOException e) {
			LOGGER.error("Could not get Firefox config file prefs.js with following path value: "+ FF_PROFILE_PATH + randomConfigFolder + FF_CONFIG_FILENAME);
			return null;
		}

	}

	/** Populates a key value map with essential proxy information if they are available.
	 *  Returns null if valid proxy information was not found!
	 * 
	 * @param proxyContent
	 * @return HashMap<String,String>
	 */
	private HashMap<String, String> createFFProxyObject(List<String> proxyContent) {
	
		HashMap<String, String> map = new HashMap<String, String>();
		boolean hasHost = false;
		boolean hasPort = false;
			
		for(String proxySetting : proxyContent) {
			
			// Index 0 is the preference name and index 1 its value. Exact matching keeps
			// network.proxy.http apart from network.proxy.http_port, and a repeated key keeps its
			// last value.
			String[] proxyInfo = proxySetting.split(", ");
			if(proxyInfo[0].equals("network.proxy.http")) {
				map.put("host", proxyInfo[1]);
				hasHost = true;
			}
			if(proxyInfo[0].equals("network.proxy.http_port")) {
				map.put("port", proxyInfo[1]);
				hasPort = true;
			}
		}
		
		/** Check for valid content */
		if(hasHost && hasPort) return map;
		return null;
	}
	
	/**
	 * Returns the first matching directory in File.listFiles order, which is not sorted, or an
	 * empty string when none matches.
	 */
	private String getRandomFFfolder(String ffProfilePath) {
		
		File profileFolder = new File(ffProfilePath);
				
		if(profileFolder.exists()) {
			for(File content : profileFolder.listFiles()) {
				if(content.isDirectory() && (content.getName()).matches(FF_PROFILE_FOLDER_PATTERN)) {
					return content.getName();	
				}				
			}
		}
		return "";
	}
	
	@Override
	public String getProxyHostFromFile() {		
		// A null result becomes an empty string, so callers test with isNotBlank.
		String server = SHIUserModUtil.getUserString(this.configuration.getStringEntry("", CONFIG_FILE), PROXYSERVER, null);
		if(server!=null) return server;
		
		return "";
	}	
	
	@Override
	public void setProxyHostInFile(String proxyHost) {
		SHIUserModUtil.setUserString(this.configuration.getStringEntry("", CONFIG_FILE), PROXYSERVER, proxyHost);		
	}
	
	@Override
	public int getProxyPortFromFile() {
		
		String port = SHIUserModUtil.getUserString(this.configuration.getStringEntry("", CONFIG_FILE), PROXYPORT, null);
		
		// isNumeric accepts digits only, so 8080 gives 8080 while -1, 80.5 or a padded value give
		// -1. A digit string beyond the int range makes Integer.valueOf throw.
		if(port!=null && StringUtils.isNotBlank(port) && StringUtils.isNumeric(port)) return Integer.valueOf(port);
		
		return -1;
	}

	@Override
	public void setProxyPortInFile(int proxyPort) {
		
		// A negative port reads back as -1 and zero as 0, and the port > 0 check in getProxyModel
		// rejects both.
		SHIUserModUtil.setUserString(this.configuration.getStringEntry("", CONFIG_FILE), PROXYPORT, String.valueOf(proxyPort));
		
	}

	public IConfigurationServiceProvider getConfiguration() {
		return configuration;
	}

	/**
	 * Must be set before a lookup reaches the proxy selector or the settings file.
	 */
	public void setConfiguration(IConfigurationServiceProvider configuration) {
		this.configuration = configuration;
	}
	
}
