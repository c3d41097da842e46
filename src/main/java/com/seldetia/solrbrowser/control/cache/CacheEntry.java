/*
 * Pairs a key and value with an absolute expiry time in epoch milliseconds; isOutdated compares it
 * with the current clock, and the two-argument constructor sets it ten minutes ahead.
 */
package com.seldetia.solrbrowser.control.cache;

import java.util.concurrent.TimeUnit;

public class CacheEntry<K, V> {
		public boolean isOutdated() {
			return System.currentTimeMillis() > killTimestamp;
		}

		public K getKey() {
			return key;
		}

		private K key;
	public V getValue() {
			return value;
		}

	private V value;
		private long killTimestamp;

	    public CacheEntry(K key, V value) {
			this(key, value, System.currentTimeMillis() +  TimeUnit.MINUTES.toMillis(10));
		}

	    public CacheEntry(K key, V value, long killTime) {
			this.key = key;
	    	this.value = value;
			this.killTimestamp = killTime;
	    }
}
