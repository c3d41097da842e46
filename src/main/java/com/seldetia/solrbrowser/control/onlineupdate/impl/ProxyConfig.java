/*
 * Supplies the proxy server and port for update connections, storing each value through
 * SHIUserModUtil under the name given by the ONLINE_UPDATE_PROXY_CONFIG entry. Getters prefer the
 * stored value and fall back to the in-memory field. setConfig must be called before any getter or
 * setter.
 */
package com.seldetia.solrbrowser.control.onlineupdate.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.SHIUserModUtil;

public class ProxyConfig
{
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ProxyConfig.class);
    
	/**
	 * An empty string means that the value is unset.
	 */
	private String proxyServer = "";
	private String proxyPort = "";
	private IConfigurationServiceProvider config;
	
	public String getProxyServer()
	{
		// The null default indicates that no stored value exists, which selects the in-memory
		// field.
		String server=SHIUserModUtil.getUserString(config.getStringEntry("",PropertieEntry.ONLINE_UPDATE_PROXY_CONFIG), OnlineUpdateController.PROXYSERVER, null);
		if(server!=null)
		{
			return server;
		}
		return this.proxyServer;
	}
	public void setProxyServer(String proxyServer)
	{
		this.proxyServer = proxyServer;
		SHIUserModUtil.setUserString(config.getStringEntry("",PropertieEntry.ONLINE_UPDATE_PROXY_CONFIG), OnlineUpdateController.PROXYSERVER, this.proxyServer);
	}
	public String getProxyPort()
	{
		String port=SHIUserModUtil.getUserString(config.getStringEntry("",PropertieEntry.ONLINE_UPDATE_PROXY_CONFIG), OnlineUpdateController.PROXYPORT, null);
		if(port!=null)
		{
			return port;
		}
		return this.proxyPort;
	}
	public void setProxyPort(String proxyPort)
	{
		this.proxyPort = proxyPort;
		SHIUserModUtil.setUserString(config.getStringEntry("",PropertieEntry.ONLINE_UPDATE_PROXY_CONFIG), OnlineUpdateController.PROXYPORT, this.proxyPort);
	}
	
	public boolean isProxyAvailable()
	{
		String proxyS = getProxyServer();
		String proxyP = getProxyPort();
		LOGGER.debug("Proxy-Server: "+proxyS);
		LOGGER.debug("Proxy-Port: "+proxyP);
		
		// Both values must be non-empty. The port is not validated here; getURL parses it.
		if(proxyS.equals("") || proxyP.equals(""))
		{
			return false;
		}
		return true;
	}
	
	public IConfigurationServiceProvider getConfig()
	{
		return config;
	}
	public void setConfig(IConfigurationServiceProvider config)
	{
		this.config = config;
	}
}
