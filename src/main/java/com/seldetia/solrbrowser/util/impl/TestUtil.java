/*
 * Reflection helpers for tests that call private methods and set private fields on an object, plus
 * builders for lists, maps and map entries. Reflection errors are printed rather than thrown, so a
 * failed method lookup shows up as a null return and a missing field leaves the object unchanged.
 */
package com.seldetia.solrbrowser.util.impl;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestUtil {
	
	/**
	 * Only methods declared on the target's own class are searched, not inherited ones. With a
	 * non-null params, the single parameter type is matched against params' class and then each
	 * superclass in turn, e.g. an ArrayList argument tries ArrayList, AbstractList,
	 * AbstractCollection and then Object. The interfaces the argument's class implements directly
	 * are tried after that. A null params means a method with no arguments.
	 */
	public static Object invokeMethod(Object target, String methodName, Object params) {
		Class c;
		Class[] interfaces;
		Method method;
		Object retValue = null;
		
		try {
			if (params != null) {
				c = params.getClass();
				
				while (c != null) {
					try {
						method = target.getClass().getDeclaredMethod(methodName, c);
						method.setAccessible(true);
						retValue = method.invoke(target, params);
						break;
					} catch (NoSuchMethodException nsme) {
						c = c.getSuperclass();
					}
				}
				
				interfaces = params.getClass().getInterfaces();
				for (Class inter : interfaces) {
					try {
						method = target.getClass().getDeclaredMethod(methodName, inter);
						method.setAccessible(true);
						retValue = method.invoke(target, params);
						break;
					} catch (NoSuchMethodException e) {
						// try the next interface
					}
				}
			} else {
				// Throws NoSuchMethodException, which is caught below, when there is no method of
				// that name without arguments.
				method = target.getClass().getDeclaredMethod(methodName);
				method.setAccessible(true);
				retValue = method.invoke(target);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		
		return retValue;
	}
	
	/**
	 * Only fields declared on the target's exact class are found; a missing field is printed and
	 * ignored, while access errors propagate to the caller.
	 */
	public static void setFieldValue(Object target, String fieldName, Object value) throws IllegalArgumentException, IllegalAccessException {
		
		try {
			Field field = target.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(target, value);
		} catch (NoSuchFieldException | SecurityException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns a new mutable ArrayList with the elements in argument order.
	 */
	public static <T> List<T> createList(@SuppressWarnings("unchecked") T...elements) {
		List<T> listToReturn = new ArrayList<>();
		
		for (T ele : elements) {
			listToReturn.add(ele);
		}
		
		return listToReturn;
	}
	
	/**
	 * In the resulting HashMap, a later entry with an equal key overwrites an earlier one.
	 */
	public static <K, V> Map<K, V> createMap(@SuppressWarnings("unchecked") Map.Entry<K, V> ...mappings) {
		Map<K, V> mapToReturn = new HashMap<>();
		
		for (Map.Entry<K, V> mapping : mappings) {
			mapToReturn.put (mapping.getKey (), mapping.getValue ());
		}
		
		return mapToReturn;
	}
	
	public static <K, V> Map.Entry<K, V> createMapEntry (K key, V value) {
		return new TestMapEntry<K,V> (key, value);
	}
	
	
	
	/**
	 * Minimal mutable entry that createMapEntry produces as input for createMap.
	 */
	private static class TestMapEntry <K, V> implements Map.Entry <K,V> {
		private K key = null;
		private V val = null;

		private TestMapEntry (K key, V val) {
			this.val = val;
			this.key = key;
		}

		@Override
		public K getKey() {
			return this.key;
		}

		@Override
		public V getValue() {
			return this.val;
		}

		@Override
		public V setValue(V value) {
			this.val = value;
			
			return this.val;
		}
	}
}
