/*
 * Describes one placeholder: its name and the text that replaces it for the key being processed.
 */
package com.seldetia.solrbrowser.configuration.replacementprovider;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

public interface IReplacementInfo {

	public abstract String getPlaceholderName();
	
	public abstract String getReplacement(IConfigurationServiceProvider config, String currentKey);

}
