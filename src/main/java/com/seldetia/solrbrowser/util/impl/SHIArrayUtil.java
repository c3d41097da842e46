package com.seldetia.solrbrowser.util.impl;

/**
 * Util class for array-basicops.
 *
 */
public class SHIArrayUtil {

	//utility class!
	/**
	 * Checks if the array is null or if it is less than 1 in length.
	 * @param <T> type of elements in array
	 * @param array array
	 * @return true if null or no elements
	 */
	public static <T> boolean isNullOrEmpty(T[] array) {
		if (array == null)
			return true;
		return (array.length < 1);
	}
	
	/**
	 * Return the 0 element of the array. Convenience method in contrast to getAt(array, 0).
	 * @param <T> Type of array elements
	 * @param array array
	 * @return first element of array 
	 */
	public static <T> T getFirstValue(T[] array) {
		if (isNullOrEmpty(array)) {
			return null;
		}
		return array[0];
	}
	
	/**
	 * Get the value of the array at the given index, if array has correct length, null otherwise
	 * @param <T> Type of array elements
	 * @param array 
	 * @param i index at which to get the array
	 * @return element in the array at position i or null
	 */
	public static <T> T getAt(T[] array, int i) {
		// Negative or out-of-range indexes give null, which cannot be told apart from a null
		// element.
		if(array != null && i >= 0 && array.length > i) {
			return array[i];
		} else {
			return null;
		}
	}
}
