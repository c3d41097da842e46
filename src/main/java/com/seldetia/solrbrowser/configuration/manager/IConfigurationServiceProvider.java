package com.seldetia.solrbrowser.configuration.manager;

import com.seldetia.solrbrowser.configuration.util.entry.BooleanConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.ConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.IntConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.ListConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.LongConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.POJOConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.StringConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.StringMapConfigEntry;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 *          <pre>
 * helper class to give easier and more typesafe access to configuration (via ConfigurationService and props files & Co)
 * </pre>
 * 
 */
public interface IConfigurationServiceProvider {

	/**
	 * Adds the value under the key instead of replacing it.
	 */
	void addProperty(String key, Object value);

	String getString(String key);

	String getString(String key, String defaultValue);

	/**
	 * The default is used when the key is missing.
	 */
	boolean getBoolean(String key, boolean defaultValue);

	int getInt(String key, int defaultValue);

	long getLong(String key, long defaultValue);

	/**
	 * reads simple array/list of string type - using standard config char as
	 * delimiter - no trim of spaces
	 * 
	 * @param key
	 * @return
	 */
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
	 * 
	 * @return key/value pairs as defined in configuration - FOR EACH IMPLEMENTS
	 *         of this method: LIST=blubfasel:blafasel, until blub1:blub1blub,
	 *         blub2:blub2blub has to be configured!
	 */
	Map<String, String> getStringMap(String key);

	/**
	 * works just like the without trim version but allows to tell not to trim
	 * the substrings
	 * 
	 * @param key
	 * @param trim
	 *            pass false if spaces should not be trimmed
	 * @return
	 */
	Map<String, String> getStringMap(String key, boolean trim);

	/**
	 * 
	 * @param key
	 * @param defaultValue
	 *            default should contain key-value pairs separated using the
	 *            standard config-char - as it toInternal added to string-list
	 *            inside this method
	 * @return
	 */
	List<String> getList(String key, List<String> defaultValue);

	/**
	 * do the configured replacements on the given text (interpreting placeholders, date, environment)
	 * @param propertyName used for logging
	 * @param textToReplace
	 * @return
	 */
	String doReplacements(String propertyName, String textToReplace);

	/**
	 * The given entries act as defaults when the key is missing.
	 */
	Map<String, String> getStringMap(String key,  Map<String, String> defaultEntries);
	
	/**
	 * The ConfigEntry variants take the value type and default from the entry; the String default
	 * overrides it and is parsed to the target type.
	 */
	String getStringEntry(String key, StringConfigEntry entry);

	String getStringEntry(String key, StringConfigEntry entry, String defaultValue);

	List<String> getListEntry(String key, ListConfigEntry entry);

	List<String> getListEntry(String key, ListConfigEntry entry, String defaultValue);
	
	/**
	 * 
	 * @param key
	 * @param entry
	 * @param defaultValue
	 * @param doReplacements  do the configured replacements on the given text (interpreting placeholders, date, environment)
	 * @return
	 */
	List<String> getListEntry(String key, ListConfigEntry entry, String defaultValue, boolean doReplacements);

	boolean getBooleanEntry(String key, BooleanConfigEntry entry);

	boolean getBooleanEntry(String key, BooleanConfigEntry entry, String defaultValue);

	int getIntEntry(String key, IntConfigEntry entry);

	int getIntEntry(String key, IntConfigEntry entry, String defaultValue);

	/**
	 * 
	 * @param key
	 * @param entry
	 * @param defaultValue
	 * @param doReplacements
	 *            do the configured replacements on the given text (interpreting
	 *            placeholders, date, environment)
	 * @return
	 */
	int getIntEntry(String key, IntConfigEntry entry, String defaultValue, boolean doReplacements);

	long getLongEntry(String key, LongConfigEntry entry);

	long getLongEntry(String key, LongConfigEntry entry, String defaultValue);

	Map<String, String> getStringMapEntry(String key, StringMapConfigEntry entry);

	Map<String, String> getStringMapEntry(String key, StringMapConfigEntry entry, String defaultValue);

	<T> T getTypedProperty(ConfigEntry<T> entry);

	<T> T getTypedProperty(ConfigEntry<T> entry, String suffix);
	
	<T> T getTypedProperty(ConfigEntry<T> entry, String suffix, String defaultValue);
	
	/**
	 * Reloads the underlying sources; values read before keep their old content.
	 */
	void refresh();
	
	<T> T getPOJOEntry(String key, POJOConfigEntry<T> entry, String defaultValue);

	/**
	 * All keys currently known, used to find entries by prefix.
	 */
	Set<String> keySet();
}
