/*
 * Decides whether the configured update URL can be reached, either through an HTTP proxy or
 * directly. isProxyAvailable checks a configuration flag and then asks the IProxyService for a
 * ProxyModel. getProxyInformation, validateProxySettings and getURL all call it again, so each one
 * repeats the service lookup. validateProxySettings tests a connection only through the proxy,
 * while isOnline tests either route and keeps its first answer. Both collaborators are injected
 * through setters and must be set before any check runs.
 */
package com.seldetia.solrbrowser.control.proxy.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.IProxyController;
import com.seldetia.solrbrowser.control.proxy.IProxyService;
import com.seldetia.solrbrowser.model.proxy.ProxyModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;

public class ProxyController implements IProxyController{
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ProxyController.class);		
	
	/**
	 * isOnlineInit records that isOnline holds a computed answer; nothing resets it, so
	 * connectivity is checked at most once per controller.
	 */
	private boolean isOnline = false;
	private boolean isOnlineInit = false;
	
	private IProxyService proxyService;
	
	private IConfigurationServiceProvider configuration;

	/**
	 * Returns true only when the proxy check flag is on and the service returns a non-null model;
	 * with the flag off the service is never asked.
	 */
	public boolean isProxyAvailable() {
		
		boolean checkForProxy = this.configuration.getBooleanEntry("", PropertieEntry.ONLINE_UPDATE_CHECK_PROXY_ENABLE);
				
		/* Check proxy settings only if enabled */
		if(	checkForProxy ) {

			LOGGER.debug("Trying to get Proxysettings...");
			ProxyModel model = this.proxyService.getProxyModel();
			
			if(model!=null) {
				LOGGER.debug("ProxyModel is true ");
				return true;
			}else {
				LOGGER.debug("ProxyModel is false ");
				return false;
			}
		} else {
			LOGGER.debug("Proxy settings should not be used. This is configured in lang.properties with the key 'com.seldetia.check_proxy.enable'.");
		}

		return false;
	}
	
	/**
	 * Asks the service a second time after isProxyAvailable succeeded; returns null whenever
	 * isProxyAvailable is false.
	 */
	public ProxyModel getProxyInformation() {		
		
		if(isProxyAvailable()) return this.proxyService.getProxyModel();
		
		return null;
	}

	@Override
	public boolean validateProxySettings() {
		
		String pHost;
		int pPort;
		
		if(!isProxyAvailable()) return false;
		
		pHost = getProxyInformation().getHost();
		pPort = getProxyInformation().getPort();
		
		LOGGER.debug("There are proxy settings available. Proxy-Server: " + pHost + ", Proxy-Port: " + pPort);


		/* Create a new Proxy-connection object with the read information */
		SocketAddress proxyAddr = new InetSocketAddress(pHost, pPort);
		Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
		
		/* Create connection instance */
		URLConnection urlConnection = null;		
		try {
			// A failure while building the URL or opening the connection is printed and leaves
			// urlConnection null, which makes the method return false below.
			urlConnection = new URL(this.configuration.getStringEntry("", PropertieEntry.ONLINE_UPDATE_PROXY_URL)).openConnection(proxy);
		} catch (Exception e1) {e1.printStackTrace();}		
		
		LOGGER.debug("Successfully opened Proxy-Connection: "+urlConnection);

		if (urlConnection != null) {
			
			urlConnection.setUseCaches(false);
			
			try	{				
				
				// The proxy counts as working when the configured URL connects and its response
				// stream opens; the stream is closed without being read. Any Throwable, including
				// runtime errors, returns false.
				urlConnection.connect();
				InputStream is = urlConnection.getInputStream();
				is.close();
				
				urlConnection = null;
				
				return true;
				
			} catch (Throwable e) {

				LOGGER.error("Proxy settings aren't correct, please check your proxy configuration: " + e.getMessage());

				
				return false;
			}			
		}
		
		return false;		
	}	
	
	
	public boolean isOnline() {		
		if (!this.isOnlineInit) {
			isOnline = checkInternetConnection();
			isOnlineInit = true;
		}
		
		return isOnline;
	}
		
	
	/**
	 * Opens the configured URL through getURL, which picks the proxy or a direct route, and
	 * reports online when the response stream opens. A null connection, a malformed URL or any
	 * IOException gives false.
	 */
	private boolean checkInternetConnection() {
		
		String urlString = this.configuration.getStringEntry("", PropertieEntry.ONLINE_UPDATE_PROXY_URL);;

		try {
        	
			URLConnection connection = getURL(urlString);    	
			
			if (connection != null) {
        		InputStream stream = connection.getInputStream();
        		stream.close();
        	} else {
        		LOGGER.error("Could not get a valid connection object. Object is null, returning offline status...");
        		return false;
        	}        	    		        	
        	
        } catch (MalformedURLException e) {

        	LOGGER.error("The url you have specified is not malformed, returning offline status: " + urlString, e);
            return false;
        } catch (IOException e) {
        	
        	LOGGER.error("No connection for url (returning offline status): " + urlString + " possible. May check for proxy settings!", e);
            return false;
        }
        
        return true;
	}
	
	/**
	 * Builds an uncached connection, routed through an HTTP proxy when isProxyAvailable says so
	 * and directly otherwise. The caller's getInputStream contacts the server. Any exception is
	 * logged and turned into null.
	 */
	private URLConnection getURL(String url){						
   		
		URLConnection urlConnection;
		
		String pHost;
		int pPort;
		
		try {
			
		LOGGER.debug("getURL(url): Checking if proxy settings are available");
		if(isProxyAvailable()) {
			LOGGER.debug("getURL(url): Proxysettings are available...");
			pHost = getProxyInformation().getHost();
			pPort = getProxyInformation().getPort();
			
			LOGGER.debug("There are proxy settings available. Proxy-Server: " + pHost + ", Proxy-Port: " + pPort);

	   		/* Create a new Proxy-connection object with the read information */
			SocketAddress proxyAddr = new InetSocketAddress(pHost, pPort);
			Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
	   		
	   		/* Create connection instance  */	
			urlConnection = new URL(url).openConnection(proxy);
			
		
			LOGGER.debug("Successfully opened Proxy-Connection: "+urlConnection);
		} else {			
			LOGGER.debug("No proxy settings available. Use the normal URL informations.");
			urlConnection = new URL(url).openConnection();			
			LOGGER.debug("Successfully opened URL-Connection: "+urlConnection);
		}		
   		/* Do not cache any information */
   		urlConnection.setUseCaches(false);
   		
   		return urlConnection;
   		
		} catch (Exception e) {
			LOGGER.error("There was an error while creating and opening the URL connection: " + url, e);
			return null;
		}				
        
    }

	public IProxyService getProxyService() {
		return proxyService;
	}

	public void setProxyService(IProxyService proxyService) {
		this.proxyService = proxyService;
	}

	public IConfigurationServiceProvider getConfiguration() {
		return configuration;
	}

	/**
	 * Must be set before any check runs, since isProxyAvailable and the URL lookups read it
	 * without a null check.
	 */
	public void setConfiguration(IConfigurationServiceProvider configuration) {
		this.configuration = configuration;
	}

	@Override
	public String getProxyServer() {
		return null;
	}

	@Override
	public void setProxyServer(String proxyServer) {
		
	}

	@Override
	public String getProxyPort() {
		return null;
	}

	@Override
	public void setProxyPort(String proxyPort) {
		
	}
	
}
