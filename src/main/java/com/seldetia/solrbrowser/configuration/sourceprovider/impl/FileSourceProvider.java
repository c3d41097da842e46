/*
 * Reads the properties file at the given path on every call and ignores the inherited default-file
 * and environment-provider lookup.
 */
package com.seldetia.solrbrowser.configuration.sourceprovider.impl;

import com.seldetia.solrbrowser.configuration.manager.IPropertiesContainer;

import org.apache.commons.configuration2.Configuration;

public class FileSourceProvider extends DefaultSourceProvider {
	
	private String source = "";

	public FileSourceProvider(String source) {
		this.source = source;
		// Replaces the name that getName reports.
		super.setName("FileSourceProvider");
	}

	@Override
	public IPropertiesContainer getProperties() {
		return createProperties(source);
	}
	
	@Override
	public Configuration getConfig() {
		return createProperties(source).getConfig();
	}

}
