package com.seldetia.solrbrowser.configuration.manager;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 *          <pre>
 * interface for properties containers providing different things through type safe methods - interfacing apache properties
 * </pre>
 * 
 */
public interface IPropertiesContainer {

	String getString(String key);

	String getString(String key, String defaultValue);

	/**
	 * Returns boxed values, unlike IConfigurationServiceProvider, so a null default yields null
	 * instead of throwing on unboxing.
	 */
	Boolean getBoolean(String key, boolean defaultValue);

	Integer getInteger(String key, Integer defaultValue);

	Long getLong(String key, Long defaultValue);

	String[] getStringArray(String key);

	/**
	 * 
	 * @param key
	 * @param trim
	 *            pass false if spaces should not be trimmed
	 * @return
	 */
	String[] getStringArray(String key, boolean trim);

	List<String> getList(String key);

	/**
	 * Lets callers tell a missing key apart from a value equal to the default.
	 */
	boolean containsKey(String key);

	void addProperty(String key, Object value);
	
	/**
	 * Parses "key:value" pairs from the delimited list stored under the key.
	 */
	Map<String, String> getStringMap(String key);

	Set<String> keySet();
}
