/*
 * Mutable holder for data access settings: an access type, an implementation, a server URL, a root
 * path and a list of provider entries. Each one is read and written through a matching getter and
 * setter. The fields are package-visible, so classes in this package can also set them directly.
 * None has a default, so any value never set stays null.
 */
package com.seldetia.solrbrowser.dataaccess;

import java.util.List;

public class DataAccessConfiguration {
    String accessType;
    String implementation;
    String serverUrl;
    String rootpath;
    List<String> dataAccessProvider;
    public String getAccessType() {
        return accessType;
    }
    public void setAccessType(String type) {
        this.accessType = type;
    }
    public String getImplementation() {
        return implementation;
    }
    public void setImplementation(String implementation) {
        this.implementation = implementation;
    }
    public String getServerUrl() {
        return serverUrl;
    }
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
    public String getRootpath() {
        return rootpath;
    }
    public void setRootpath(String rootpath) {
        this.rootpath = rootpath;
    }
	public List<String> getDataAccessProvider() {
		return dataAccessProvider;
	}
	public void setDataAccessProvider(List<String> dataAccessProvider) {
		this.dataAccessProvider = dataAccessProvider;
	}
}
