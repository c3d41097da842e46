package com.seldetia.solrbrowser.configuration.manager.impl;

import com.seldetia.solrbrowser.configuration.manager.IPropertiesContainer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration2.BaseConfiguration;
import org.apache.commons.configuration2.Configuration;
import org.apache.commons.lang.StringUtils;

/**
 * Properties container over an Apache Commons configuration; all typed reads are delegated to the
 * wrapped configuration, so lists, conversions and interpolation follow its rules.
 */
public class ApachePropertiesContainer implements IPropertiesContainer {

	/** Separates key and value of one entry of a string map. */
	private static final String MAP_SEPARATOR = ":";

	/**
	 * A new container starts with an empty in-memory configuration, so properties can be added to
	 * it; a provider replaces it by the loaded one. With a null config (JndiSourceProvider without
	 * a name) containsKey, getStringMap and keySet see no keys.
	 */
	private Configuration config = new BaseConfiguration();

	/**
	 * Uses the empty in-memory configuration from the field initializer.
	 */
	public ApachePropertiesContainer() {
	}

	public ApachePropertiesContainer(Configuration config) {
		this.config = config;
	}

	public Configuration getConfig() {
		return config;
	}

	public void setConfig(Configuration config) {
		this.config = config;
	}

	@Override
	public String getString(String key) {
		// For a multi-valued key, the wrapped configuration returns its first value here.
		return config.getString(key);
	}

	@Override
	public String getString(String key, String defaultValue) {
		return config.getString(key, defaultValue);
	}

	@Override
	public Boolean getBoolean(String key, boolean defaultValue) {
		return config.getBoolean(key, Boolean.valueOf(defaultValue));
	}

	@Override
	public Integer getInteger(String key, Integer defaultValue) {
		return config.getInteger(key, defaultValue);
	}

	@Override
	public Long getLong(String key, Long defaultValue) {
		return config.getLong(key, defaultValue);
	}

	/**
	 * The values were already split at the list delimiter when the configuration was loaded; a
	 * missing key gives an empty array.
	 */
	@Override
	public String[] getStringArray(String key) {
		return config.getStringArray(key);
	}

	/**
	 * Splitting and trimming are done by the configuration's list delimiter handler while loading,
	 * so the flag cannot change the result here.
	 */
	@Override
	public String[] getStringArray(String key, boolean trim) {
		return getStringArray(key);
	}

	@Override
	public List<String> getList(String key) {
		return config.getList(String.class, key);
	}

	@Override
	public boolean containsKey(String key) {
		// Checks for null because setConfig and the constructor accept a null configuration.
		return config != null && config.containsKey(key);
	}

	@Override
	public void addProperty(String key, Object value) {
		config.addProperty(key, value);
	}

	/**
	 * Each list element "key:value" becomes one map entry, split at the first colon, so a value may
	 * contain colons itself; elements without a colon are skipped. A missing key gives an empty map.
	 */
	@Override
	public Map<String, String> getStringMap(String key) {
		Map<String, String> map = new HashMap<>();
		if (!containsKey(key)) {
			return map;
		}
		for (String entry : config.getStringArray(key)) {
			int separator = entry.indexOf(MAP_SEPARATOR);
			if (separator < 0) {
				continue;
			}
			// Both sides are trimmed. For example, " a : b:c " gives key "a" and value "b:c". For
			// a duplicate key, the later element overwrites the earlier one.
			map.put(StringUtils.trim(entry.substring(0, separator)), StringUtils.trim(entry.substring(separator + 1)));
		}
		return map;
	}

	@Override
	public Set<String> keySet() {
		// LinkedHashSet keeps the key order of the configuration and drops duplicates.
		Set<String> keys = new LinkedHashSet<>();
		if (config != null) {
			Iterator<String> iterator = config.getKeys();
			while (iterator.hasNext()) {
				keys.add(iterator.next());
			}
		}
		return keys;
	}
}
