/*
 * Declares the proxy lookup that callers use, plus reading and writing the proxy host and port in
 * a settings file.
 */
package com.seldetia.solrbrowser.control.proxy;

import com.seldetia.solrbrowser.model.proxy.ProxyModel;

public interface IProxyService {
	
	ProxyModel getProxyModel();
	
	int getProxyPortFromFile();
	
	String getProxyHostFromFile();
	
	void setProxyHostInFile(String host);
	
	void setProxyPortInFile(int port);
	
}
