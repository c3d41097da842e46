package com.seldetia.solrbrowser.configuration.environmentprovider;

import com.seldetia.solrbrowser.configuration.util.IBaseUrlProvider;

import java.util.List;

/**
 * Request-derived values describe the current request when one is available, otherwise the last
 * one seen.
 */
public interface IEnvironmentProvider extends IBaseUrlProvider {

	/**
	 * returns the full url (with uri etc - as read from httpRequest)
	 * 
	 * @return
	 */
	public String getURL();

	/**
	 * The context path without leading or trailing slash, e.g. "/app/" becomes "app".
	 */
	public String getContext();

	public String getHost();

	public String getAppPath();

	public String getDomain();

	public String getSubDomain();

	public String getUserName();

	public List<String> getClientIPs();

}
