/*
 * Maps configuration names to kinds of data provider, each holding the provider class to
 * instantiate. The database kind has no class, so getClassOfType returns null for it.
 */
package com.seldetia.solrbrowser.dataaccess.impl;

import com.seldetia.solrbrowser.dataprovider.IDataProvider;
import com.seldetia.solrbrowser.dataprovider.impl.FileDataProvider;
import com.seldetia.solrbrowser.dataprovider.impl.SolrDataProvider;

public enum ProviderType {
	SolrProvider(SolrDataProvider.class),
	FileProvider(FileDataProvider.class),
	DBProvider(null);
	
	private Class<? extends IDataProvider> clazz = null;
	
	private ProviderType(Class<? extends IDataProvider> clazz) {
		this.clazz = clazz;
	}
	
	/**
	 * Matching ignores case, and any other name yields DBProvider. type must not be null, since
	 * equalsIgnoreCase is called on it.
	 */
	public static ProviderType fromString(String type) {
		if (type.equalsIgnoreCase("SolrProvider")) {
			return ProviderType.SolrProvider;
		} else if (type.equalsIgnoreCase("FileProvider")) {
			return ProviderType.FileProvider;
		} else {
			return ProviderType.DBProvider;
		}
	}
	
	public Class<? extends IDataProvider> getClassOfType() {
		return this.clazz;
	}
}
