package com.seldetia.solrbrowser.configuration.manager;

/**
 * functionality needed for beans/classes that want to be configurable
 * 
 */
public interface IConfigurable {

	/**
	 * returns the prefix that all configuration entries are checked against to
	 * belong to this class
	 * 
	 * @return
	 */
	public String getPropertyPrefix();

	/**
	 * returns the configuration service wrapped behind this interface
	 * 
	 * @return
	 */
	public IConfigurationServiceProvider getConfiguration();
}
