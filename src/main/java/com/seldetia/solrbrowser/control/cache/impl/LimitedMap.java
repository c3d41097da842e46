/*
 * Map that keeps at most maxEntries keys by evicting the oldest-inserted key when a new key would
 * exceed the limit. A ConcurrentHashMap stores the entries and a list records key order, oldest
 * first. The synchronized mutators keep the two in step, while reads go straight to the backing
 * map without locking. Re-putting an existing key moves it to the newest position.
 */
package com.seldetia.solrbrowser.control.cache.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LimitedMap<K, V> implements Map<K, V>, Serializable {
	private static final long serialVersionUID = -8907505115591707163L;

	/**
	 * Insertion order of the keys in limitedMap, oldest at index 0.
	 */
	private List<K> keyHistory = new ArrayList<K>();

	private Map<K, V> limitedMap = new ConcurrentHashMap<K, V>();

	private final int maxEntries;

	public LimitedMap(int maxEntries) {
		if (maxEntries < 1) {
			throw new IllegalArgumentException("The number of max entries is smaller than 1: " + maxEntries);
		}

		this.maxEntries = maxEntries;
		

	}

	@Override
	public synchronized V put(K key, V value) {
		// Replacing an existing key moves it to the end of keyHistory but never evicts, since the
		// size does not grow.
		boolean replacing = limitedMap.containsKey(key);
		if (replacing) {
			keyHistory.remove(key);
		}

		keyHistory.add(key);
		// only a new key can push the map over its limit
		if (!replacing && this.size() >= Integer.valueOf(maxEntries)) {
			limitedMap.remove(keyHistory.get(0));
			keyHistory.remove(0);
		}

		return limitedMap.put(key, value);
	}

	@Override
	public synchronized V remove(Object key) {
		// Removes the first matching key from the history and does nothing if it is absent.
		keyHistory.remove(key);
		return limitedMap.remove(key);
	}

	@Override
	public synchronized void putAll(Map<? extends K, ? extends V> map) {
		// Each entry goes through put, so eviction follows the iteration order of the given map.
		for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public synchronized void clear() {
		keyHistory.clear();
		limitedMap.clear();
	}

	@Override
	public int size() {
		return limitedMap.size();
	}

	@Override
	public boolean isEmpty() {
		return limitedMap.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		return limitedMap.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return limitedMap.containsValue(value);
	}

	@Override
	public V get(Object key) {
		return limitedMap.get(key);
	}

	@Override
	public Set<K> keySet() {
		return limitedMap.keySet();
	}

	@Override
	public Collection<V> values() {
		return limitedMap.values();
	}

	@Override
	public Set<Entry<K, V>> entrySet() {
		return limitedMap.entrySet();
	}

}
