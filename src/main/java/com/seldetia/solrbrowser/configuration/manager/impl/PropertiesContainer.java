/*
 * Holds configuration properties in an insertion-ordered map and reads them back as typed values.
 * The String, Boolean, Integer and Long getters all go through resolveContainerValue, which
 * reduces a list or array value to its first element. They then convert a String by parsing, and
 * use the given default only when nothing is found. getStringArray and getList read the raw entry
 * instead, so they keep every element of a list. A value of an unexpected type, or one that fails
 * to parse, is logged as a warning and yields null rather than the default.
 */
package com.seldetia.solrbrowser.configuration.manager.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IPropertiesContainer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PropertiesContainer implements IPropertiesContainer {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(PropertiesContainer.class);

	/**
	 * Insertion order is kept, so keySet and getStore list keys in the order they were first
	 * added; putting an existing key again replaces its value without moving it.
	 */
	private LinkedHashMap<String,Object> store = new LinkedHashMap<>();

	@Override
	public void addProperty(String key, Object value) {
		store.put(key, value);
	}

	public Object removeProperty(String key) {
    	return store.remove(key);
	}
	
	public Object getProperty(String key) {
        return store.get(key);
	}

	@Override
	public boolean containsKey(String key) {
        return store.containsKey(key);
	}

	/**
	 * Returns the live map, not a copy, so changes made by callers show up in this container.
	 */
	public LinkedHashMap<String,Object> getStore() {
		return this.store;
	}

	/**
	 * Replaces the whole backing map; keySet and every getter read the new map from then on.
	 */
	public void setStore(LinkedHashMap<String,Object> newStore) {
		this.store = newStore;
	}
	
	@Override
	public String getString(String key) {
		// With a null default, any null result, whether from a missing key or a non-String value,
		// is logged here as not found.
		String string = getString(key, null);
		if(string!=null){
			return string;
		}
		LOGGER.warn("No value found for key: "+key);
		
		return null;
	}

	@Override
	public String getString(String key, String defaultValue) {
		Object object = resolveContainerValue(key);
		// A String inside a list or array also matches here, because resolveContainerValue has
		// already taken the first element.
		if (object instanceof String) {
			return (String) object;
		}
		// Reached for a missing key, a stored null, or an empty list or array.
		if (object == null) {
			return defaultValue;
		}
		LOGGER.warn("'" + key + "' doesn't map to a String object");
		return null;
	}

	@Override
	public Boolean getBoolean(String key, boolean defaultValue) {
		Object object = resolveContainerValue(key);
		try {
			if (object instanceof Boolean) {
				return ((Boolean) object).booleanValue();
			}
			if (object instanceof String) {
				// Boolean.valueOf is true only for "true" in any letter case; other text such as
				// "yes" gives false, not a warning.
				return Boolean.valueOf((String) object);
			}
			if (object == null) {
				return defaultValue;
			}
			LOGGER.warn("'" + key + "' doesn't map to a Boolean object");
			return null;
		} catch (Exception e) {
			LOGGER.warn("'" + key + "' doesn't map to a Boolean object");
			return null;
		}
	}

	@Override
	public Integer getInteger(String key, Integer defaultValue) {
		Object object = resolveContainerValue(key);
		try {
			if (object instanceof Integer) {
				return ((Integer) object).intValue();
			}
			if (object instanceof String) {
				// Integer.valueOf throws for text such as "12a" or numbers beyond the int range;
				// the catch turns that into a warning and null, not the default.
				return Integer.valueOf((String) object);
			}
			if (object == null) {
				return defaultValue;
			}
			LOGGER.warn("'" + key + "' doesn't map to a Integer object");
			return null;
		} catch (Exception e) {
			LOGGER.warn("'" + key + "' doesn't map to a Integer object");
			return null;
		}
	}

	@Override
	public Long getLong(String key, Long defaultValue) {
		Object object = resolveContainerValue(key);
		try {
			// An Integer is not accepted here: a stored int 5 falls through to the warning and
			// null, while the text "5" parses to 5L.
			if (object instanceof Long) {
				return ((Long) object).longValue();
			}
			if (object instanceof String) {
				return Long.valueOf((String) object);
			}
			if (object == null) {
				return defaultValue;
			}
			LOGGER.warn("'" + key + "' doesn't map to a Long object");
			return null;
		} catch (Exception e) {
			LOGGER.warn("'" + key + "' doesn't map to a Long object");
			return null;
		}
	}

	@Override
	public String[] getStringArray(String key) {
		String[] value = null;
		Object valueObj;

		// Reads the raw entry rather than resolveContainerValue, so all list elements are kept; a
		// stored array is not unpacked and ends in the warning branch.
		valueObj = getProperty(key);
		if (valueObj instanceof String) {
			value = new String[1];
			value[0] = (String) valueObj;
		} else if (valueObj instanceof List){
			List<String> listValue = (List<String>) valueObj;
			value = new String[listValue.size()];
			int i;
			for (i = 0; i < value.length; i++) value[i] = listValue.get(i);
		} else if (valueObj == null) {
			// A missing key gives an empty array, whereas getList returns null for it.
			value = new String[0];
		} else {
			LOGGER.warn("'" + key + "' doesn't map to a StringArray object");
			return null;
		}
		return value;
	}

	/**
	 * Builds a new list on each call, so changing the result does not touch the stored list; a
	 * missing key or any other type logs a warning and returns null.
	 */
	@Override
	public List getList(String key) {
		List vector;
		Object value = getProperty(key);

		if (value instanceof String) {
			vector = new ArrayList(1);
			vector.add((String) value);
		} else if (value instanceof List) {
			vector = new ArrayList();
			List<Object> elements = (List<Object>) value;
			for (Object object : elements) {
				vector.add(object);
			}
		} else {
			LOGGER.warn("'" + key + "' doesn't map to a List object");
			return null;
		}
		return vector;
	}

	/**
	 * Reduces a stored value to one scalar: a List or array yields its first element, with
	 * primitives boxed, and an empty one yields null as if the key were missing. For example
	 * int[]{7, 8} becomes Integer 7, and a List holding "true" becomes "true". Any other value is
	 * returned unchanged.
	 */
	public Object resolveContainerValue(String key) {
		Object value = getProperty(key);

		if (value != null) {
			if (value instanceof List) {
				List valueList = (List) value;

				if (valueList.isEmpty())
					value = null;
				else {
					value = valueList.get(0);
				}

			} else if (value instanceof Object[]) {
				Object[] valueArray = (Object[]) value;
				if (valueArray.length == 0)
					value = null;
				else {
					value = valueArray[0];
				}

			} else if (value instanceof boolean[]) {
				boolean[] valueArray = (boolean[]) value;
				if (valueArray.length == 0)
					value = null;
				else {
					value = new Boolean(valueArray[0]);
				}

			} else if (value instanceof byte[]) {
				byte[] valueArray = (byte[]) value;
				if (valueArray.length == 0)
					value = null;
				else {
					value = new Byte(valueArray[0]);
				}

			} else if (value instanceof short[]) {
				short[] valueArray = (short[]) value;
				if (valueArray.length == 0)
					value = null;
				else {
					value = new Short(valueArray[0]);
				}

			} else if (value instanceof int[]) {
				int[] valueArray = (int[]) value;
				if (valueArray.length == 0)
					value = null;
				else {
					value = new Integer(valueArray[0]);
				}

			} else if (value instanceof long[]) {
				long[] valueArray = (long[]) value;
				if (valueArray.length == 0)
					value = null;
				else {
					value = new Long(valueArray[0]);
				}

			} else if (value instanceof float[]) {
				float[] valueArray = (float[]) value;
				if (valueArray.length == 0)
					value = null;
				else {
					value = new Float(valueArray[0]);
				}

			} else if (value instanceof double[]) {
				double[] valueArray = (double[]) value;
				if (valueArray.length == 0)
					value = null;
				else {
					value = new Double(valueArray[0]);
				}

			}

		}

		return value;
	}

	//no support yet: no map values (empty, as the configuration service merges the maps of all containers)
	@Override
	public Map<String, String> getStringMap(String key) {
		return new LinkedHashMap<>();
	}

	//no support yet
	@Override
	public String[] getStringArray(String key, boolean disableDemitter) {
		// The flag is ignored, so the result always equals getStringArray(key).
		return getStringArray(key);
	}

	@Override
	public Set<String> keySet() {
		// Returns the map's live key view, so removing a key through it removes the property.
		return store.keySet();
	}

	

}
