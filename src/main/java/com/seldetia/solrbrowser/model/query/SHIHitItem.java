/*
 * Holds one search hit as an insertion-ordered map from field name to an array of values, and
 * offers several views over that same map. Lookups such as getFieldValue and getFirstValue return
 * a field's first value, while getFieldValuesMap and getFieldValuesListMap wrap the arrays as
 * lists on demand. Every getter and setter works on the one stored map. The anonymous views read
 * the field on each call, so replacing the map through a setter changes what earlier views see.
 */
package com.seldetia.solrbrowser.model.query;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SHIHitItem implements Serializable {
	private static final long serialVersionUID = 744586284594780411L;

	/**
	 * Copies the field map into a new LinkedHashMap, so adding or removing fields on the clone
	 * leaves this hit alone. The value arrays themselves are not copied, so writing into an array
	 * element shows in both hits.
	 */
	public SHIHitItem clone() {
		SHIHitItem clone = new SHIHitItem();
		clone.itemFieldValuesMap = new LinkedHashMap<String, Object[]>(this.itemFieldValuesMap);
		return clone;
	}

	/**
	 * Stores the caller's map itself rather than a copy, so later changes to fieldMap show in this
	 * hit, and that map's own iteration order decides field order.
	 */
	public static SHIHitItem ofFieldMap(Map<String, Object[]> fieldMap) {
		SHIHitItem hit = new SHIHitItem();
		hit.itemFieldValuesMap = fieldMap;
		return hit;
	}

	/**
	 * With the default LinkedHashMap, an existing name keeps its position and gets the new array,
	 * while a new name goes to the end.
	 */
	public void setField(String name, Object[] value) {
		itemFieldValuesMap.put(name, value);
	}

	/**
	 * Returns the stored array itself, not a copy, or null when the field is absent.
	 */
	public Object[] getFieldValues(String name) {
		return itemFieldValuesMap.get(name);
	}

	// give access to the item map, so that it can be externally mapped on to a
	// typed bean
	public Map<String, Object[]> getItemFieldMap() {
		return itemFieldValuesMap;
	}

	/**
	 * @param itemFieldMap
	 *            the itemFieldMap to set
	 */
	public void setItemFieldMap(Map<String, Object[]> itemFieldMap) {
		this.itemFieldValuesMap = itemFieldMap;
	}

	public Collection<String> getFieldNames() {
		// The key set is a live view, so fields added later appear in it.
		return this.itemFieldValuesMap.keySet();
	}

	/**
	 * Returns null when the field is missing, maps to null or has an empty array; for example
	 * {title=[a, b]} gives a, and {tags=[]} gives null.
	 */
	public Object getFieldValue(String name) {
		if (this.itemFieldValuesMap.get(name) != null && this.itemFieldValuesMap.get(name).length > 0) {
			return this.itemFieldValuesMap.get(name)[0];
		} else {
			return null;
		}
	}

	public Map<String, Collection<Object>> getFieldValuesMap() {
		// Size, key and lookup calls delegate to itemFieldValuesMap at call time. containsValue,
		// values, entrySet and every mutating method throw UnsupportedOperationException, so
		// callers can read fields as collections but not change them here.
		return new Map<String, Collection<Object>>() {

			@Override
			public int size() {
				return itemFieldValuesMap.size();
			}

			@Override
			public boolean isEmpty() {
				return itemFieldValuesMap.isEmpty();
			}

			@Override
			public boolean containsKey(Object key) {
				return itemFieldValuesMap.containsKey(key);
			}

			@Override
			public boolean containsValue(Object value) {
				throw new UnsupportedOperationException();
			}

			@Override
			public Collection<Object> get(Object key) {
				if (itemFieldValuesMap.containsKey(key)) {
					// Arrays.asList wraps the stored array without copying, so the list is
					// fixed-size and reads straight through to the hit's values.
					return Arrays.asList(getFieldValues((String) key));
				} else {
					return null;
				}
			}

			@Override
			public Collection<Object> put(String key, Collection<Object> value) {
				throw new UnsupportedOperationException();
			}

			@Override
			public Collection<Object> remove(Object key) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void putAll(Map<? extends String, ? extends Collection<Object>> t) {
				throw new UnsupportedOperationException();

			}

			@Override
			public void clear() {
				throw new UnsupportedOperationException();

			}

			@Override
			public Set<String> keySet() {
				return itemFieldValuesMap.keySet();
			}

			@Override
			public Collection<Collection<Object>> values() {
				throw new UnsupportedOperationException();
			}

			@Override
			public Set<java.util.Map.Entry<String, Collection<Object>>> entrySet() {
				throw new UnsupportedOperationException();
			}

			@Override
			public String toString() {
				return itemFieldValuesMap.toString();
			}

		};

	}

	public Map<String, List<Object>> getFieldValuesListMap() {
		// Same delegating view as getFieldValuesMap, typed with List values, except that entrySet
		// is supported.
		return new Map<String, List<Object>>() {

			@Override
			public int size() {
				return itemFieldValuesMap.size();
			}

			@Override
			public boolean isEmpty() {
				return itemFieldValuesMap.isEmpty();
			}

			@Override
			public boolean containsKey(Object key) {
				return itemFieldValuesMap.containsKey(key);
			}

			@Override
			public boolean containsValue(Object value) {
				throw new UnsupportedOperationException();
			}

			@Override
			public List<Object> get(Object key) {
				if (itemFieldValuesMap.containsKey(key)) {
					return Arrays.asList(getFieldValues((String) key));
				} else {
					return null;
				}
			}

			@Override
			public List<Object> put(String key, List<Object> value) {
				throw new UnsupportedOperationException();
			}

			@Override
			public List<Object> remove(Object key) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void putAll(Map<? extends String, ? extends List<Object>> t) {
				throw new UnsupportedOperationException();

			}

			@Override
			public void clear() {
				throw new UnsupportedOperationException();

			}

			@Override
			public Set<String> keySet() {
				return itemFieldValuesMap.keySet();
			}

			@Override
			public List<List<Object>> values() {
				throw new UnsupportedOperationException();
			}

			@Override
			public Set<java.util.Map.Entry<String, List<Object>>> entrySet() {
				// Builds a new set of entries on every call, each pairing a field name with a list
				// wrapping its array. Collectors.toSet gives no order guarantee, so field order
				// may be lost, and changing the set does not touch the hit.
				return itemFieldValuesMap.entrySet().stream()
						.map(e -> (new AbstractMap.SimpleEntry<>(e.getKey(), Arrays.asList(e.getValue()))))
						.collect(Collectors.toSet());
			}

			@Override
			public String toString() {
				return itemFieldValuesMap.toString();
			}

		};

	}

	/**
	 * Starts as an empty LinkedHashMap so fields keep the order they were added; ofFieldMap and
	 * the setters replace it with whatever map they are given.
	 */
	private Map<String, Object[]> itemFieldValuesMap = new LinkedHashMap<String, Object[]>();

	public Map<String, Object[]> getFieldValuesArrayMap() {
		// The wrapper blocks put and remove, but the arrays it returns are the stored ones and
		// their elements can still be written.
		return Collections.unmodifiableMap(itemFieldValuesMap);
	}

	/**
	 * Gives the same result as getFieldValue, but also returns null when the whole map is null
	 * instead of failing.
	 */
	public Object getFirstValue(String fieldName) {
		if (itemFieldValuesMap != null && itemFieldValuesMap.containsKey(fieldName)) {
			Object[] v = itemFieldValuesMap.get(fieldName);
			if (v != null && v.length > 0) {
				return Arrays.asList(v).iterator().next();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * @return the itemFieldValuesMap
	 */
	public Map<String, Object[]> getItemFieldValuesMap() {
		// Returns the same live map as getItemFieldMap.
		return itemFieldValuesMap;
	}

	/**
	 * @param itemFieldValuesMap
	 *            the itemFieldValuesMap to set
	 */
	public void setItemFieldValuesMap(Map<String, Object[]> itemFieldValuesMap) {
		this.itemFieldValuesMap = itemFieldValuesMap;
	}

}
