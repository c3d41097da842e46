package com.seldetia.solrbrowser.configuration.manager;

/**
 * Constants used for configuration. This class also contains values as defaults
 * for other constants.
 * 
 */
public class ConfigConstants {

	/**
	 * hidden constructor to prohibit creation of new instances.
	 */
	private ConfigConstants() {
	}

	/**
	 * default delimiter for lists.
	 */
	public static final char SHI_DEFAULT_DELIMITER = '#';

}
