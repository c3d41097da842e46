/*
 * Applies query changes described in the configuration. enhance reads a string map stored under
 * propertyPrefix for the enhancer-instructions entry and keeps the keys that
 * PropertyEnhancerInstructions.exists accepts. It turns each kept key into its enum constant by
 * upper-casing it, then dispatches on that constant. Only SORT changes the query, by parsing its
 * value into a sort clause; any other recognised instruction is just logged as not implemented.
 * setConfig must be called before enhance, because without a configuration enhance logs an error
 * and leaves the query untouched.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.impl.PropertyEnhancerInstructions;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * This enhancer enhance the query over the given Properties in the Configuration
 * for a active PropFilename (from IConfigurationServiceProvider)
 * 
 *
 */
public class PropertyQueryEnhancer implements ISHIQueryEnhancer {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(PropertyQueryEnhancer.class);
	/**
	 * Passed as the prefix argument of the configuration lookup and shown in the
	 * missing-configuration error; it stays empty unless setPropertyPrefix is called.
	 */
	private String propertyPrefix = "";

	private IConfigurationServiceProvider config;
	private String name = "PropertyQueryEnhancer";

	@Override
	public void enhance(SHIQuery query) {

		if (config == null) {
			LOGGER.error("No Configuration for Enhancer with propertyPrefix \"" + propertyPrefix + "\"");
			return;
		}
		Map<String, String> enhancerInstructions = config.getStringMapEntry(propertyPrefix,
				PropertieEntry.PROPERTY_ENHANCER_INSTRUCTIONS);
		// Keys are upper-cased before valueOf, so "sort" and "Sort" both resolve to SORT; if both
		// keys are present, Collectors.toMap throws IllegalStateException on the duplicate enum
		// key.
		Map<PropertyEnhancerInstructions, String> resolvableInstructions = enhancerInstructions
				.keySet().stream()
				.filter(PropertyEnhancerInstructions::exists)
				.collect(Collectors.toMap(key -> PropertyEnhancerInstructions.valueOf(key.toUpperCase()),
						key -> enhancerInstructions.get(key)));
		for (Map.Entry<PropertyEnhancerInstructions, String> instruction : resolvableInstructions.entrySet()) {
			switch (instruction.getKey()) {
			case SORT:
				doSortEnhancement(query, instruction.getValue());
				break;
			default:
				LOGGER.error(instruction.getKey() + " is not implemented yet.");
				break;
			}
		}
	}

	private void doSortEnhancement(SHIQuery query, String value) {
		Pattern pattern = PropertyEnhancerInstructions.SORT.getPattern();
		Matcher mat = pattern.matcher(value);
		// A value that does not match the whole SORT pattern is dropped without logging; on a
		// match, capture group 1 becomes the sort field and group 2 the sort order.
		if (mat.matches()) {
			SHISortClause sort = new SHISortClause();
			sort.setSortField(mat.group(1));
			sort.setSortOrder(mat.group(2));
			query.addSortClause(sort);
		}

	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Getter: propertyPrefix
	 * 
	 * @return propertyPrefix
	 */
	public String getPropertyPrefix() {
		return propertyPrefix;
	}

	/**
	 * Setter: propertyPrefix
	 * 
	 * @param propertyPrefix the propertyPrefix to set
	 */
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	/**
	 * Getter: config
	 * 
	 * @return config
	 */
	public IConfigurationServiceProvider getConfig() {
		return config;
	}

	/**
	 * Setter: config
	 * 
	 * @param config the config to set
	 */
	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}

}
