/*
 * Null-tolerant Map helpers: emptiness checks, a guarded get and put, merging, and key removal
 * either into a fresh HashMap or in place. createMap builds a HashMap from entries made by
 * createMapEntry, which are backed by the private SHIMapEntry, a plain mutable key/value pair.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class SHIMapUtil {
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHIMapUtil.class);
	
	public static boolean isNullOrEmpty(Map<?, ?> map) {
		
		if (map == null)
			return true;
		
		return map.isEmpty();
	}
	
	public static <K, V> V getValue(K key, Map<K, V> map) {
		
		if (isNullOrEmpty(map))
			return null;
		else
			return map.get(key);
	}
	
	/**
	 * A null map is only logged. If put throws NullPointerException, as maps that reject null keys
	 * or values do, the key is removed instead, so writing a null value clears that entry.
	 */
	public static <K, V> void setValueToNotNullMap(K key, V value, Map<K, V> map) {
		
		if (map == null) {
			LOGGER.error("map is null, key=" + key + "; value=" + value);
			return;
		}
		
		try {
			
			map.put(key, value);
			
		} catch (NullPointerException e) {
			
			// this handles excluding null entries for Maps that don't handle null
			map.remove(key);
		}
	}
	
	/**
	 * map2 is copied last and wins on shared keys: {a=1} and {a=2} give {a=2}.
	 */
	public static <K, V> Map<K, V> combine(Map<K, V> map1, Map<K, V> map2) {
		
		Map<K, V> newMap = new HashMap<>();
		
		if(map1 != null)
			newMap.putAll(map1);
		
		if(map2 != null)
			newMap.putAll(map2);
		
		return newMap;
	}
	
	/**
	 * Works on a copy, so the input is untouched; keys that are absent are ignored.
	 */
	@SuppressWarnings({ "unchecked" })
	public static <K, V> Map<K, V> newMapWithout(Map<K, V> map, K ... toRemove) {
		
		Map<K, V> newMap = new HashMap<>();
		
		if (map != null)
			newMap.putAll(map);
		
		for (K current : toRemove)
			newMap.remove(current);
		
		return newMap;
	}
	
	/**
	 * Removes the keys from the given map itself; null comes back as null.
	 */
	@SuppressWarnings({ "unchecked" })
	public static <K, V> Map<K, V> thisMapWithout(Map<K, V> map, K ... toRemove) {
		
		if (map == null)
			return map;
		
		for (K current : toRemove)
			map.remove(current);
		
		return map;
	}
	
	/**
	 * convenience method to bypass awkward syntax
	 * @param mappings
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	public static <K, V> Map<K, V> createMap(Map.Entry<K, V> ... mappings) {
		
		Map<K, V> mapToReturn = new HashMap<>();
		
		// Later entries replace earlier ones that have the same key.
		for (Map.Entry<K, V> mapping : mappings)
			mapToReturn.put(mapping.getKey(), mapping.getValue());
		
		return mapToReturn;
	}

	/**
	 * convenience method to bypass awkward syntax
	 * @param key
	 * @param value
	 * @return
	 */
	public static <K, V> Map.Entry<K, V> createMapEntry(K key, V value){
		
		return new SHIMapEntry<>(key, value);
	}
	
	/**
	 * Does not override equals or hashCode, so entries compare by identity.
	 */
	private static class SHIMapEntry<K, V> implements Map.Entry<K, V>{
		
		private K key = null;
		private V val = null;
		
		private SHIMapEntry(K key, V val){
			
			this.val = val;
			this.key = key;
		}

		@Override
		public K getKey() {
			
			return key;
		}

		@Override
		public V getValue() {
			
			return val;
		}

		/**
		 * Returns the value just stored.
		 */
		@Override
		public V setValue(V value) {
			
			val = value;
			return val;
		}
	}
}
