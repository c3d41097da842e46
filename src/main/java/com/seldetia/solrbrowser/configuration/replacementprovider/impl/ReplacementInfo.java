/*
 * Describes one placeholder: its name and the text that replaces it. When no replacement was set,
 * getReplacement resolves one from a configuration entry, falls back to a default value, and
 * stores the result for later calls.
 */
package com.seldetia.solrbrowser.configuration.replacementprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.StringUtil;

public class ReplacementInfo {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ReplacementInfo.class);
	
	private String placeholderName = null;
	private String replacement = null;
	private String defaultConfigEntry = null;
	/**
	 * Used when no configuration entry gives a value; the empty string simply removes the
	 * placeholder from the text.
	 */
	private String defaultValue = "";
	private boolean checkedDefault = false;

	public String getPlaceholderName() {
		return placeholderName;
	}

	public void setPlaceholderName(String placeholderName) {
		this.placeholderName = placeholderName;
	}

	public String getReplacement(IConfigurationServiceProvider config, String currentKey) {
		// Resolution runs while the stored replacement is null or empty and checkedDefault is
		// false, so an empty result is resolved again on the next call.
		if (!checkedDefault && StringUtil.isNullOrEmpty(replacement)) {
			if (config == null || StringUtil.isNullOrEmpty(defaultConfigEntry)) {
				replacement = getDefaultValue(config, currentKey);
			} else {
				// A key named as its own default entry would look itself up; for key "a.dir" with
				// defaultConfigEntry "a.dir" it gets "" and an error log instead.
				if (defaultConfigEntry.equals(currentKey)) {
					LOGGER.error(defaultConfigEntry + " must not contain " + currentKey);
					replacement = "";
				} else {
					// With defaultConfigEntry "base.dir" and base.dir set to "/opt" the result is
					// "/opt"; when base.dir is missing, the default value is used.
					replacement = config.getString(defaultConfigEntry, getDefaultValue(config, currentKey));
				}
			}
		}
		return replacement;
	}

	public void setReplacement(String replacement) {
		this.replacement = replacement;
		checkedDefault = false;
	}

	protected String getReplacement() {
		return replacement;
	}
	
	public void setDefaultConfigEntry(String defaultConfigEntry) {
		this.defaultConfigEntry = defaultConfigEntry;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Hook for subclasses; its arguments are not used here.
	 */
	protected String getDefaultValue(IConfigurationServiceProvider config, String currentKey) {
		return this.defaultValue;
	}

}
