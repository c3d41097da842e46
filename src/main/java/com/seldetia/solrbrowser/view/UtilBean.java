package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.util.impl.SHIListUtil;
import com.seldetia.solrbrowser.util.impl.SHIMapUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Exposes utility functions to jsf.
 * 
 */
public class UtilBean {

	/**
	 * Instance generics let JSF EL call these helpers on the bean.
	 */
	public <K, V> Map<K, V> combine(final Map<K, V> map1, final Map<K, V> map2) {
		return SHIMapUtil.combine(map1, map2);
	}

	/**
	 * Creates a new map containing all entries from origMap except the ones with
	 * keys in keysToRemove.
	 * 
	 * @param origMap
	 * @param keysToRemove
	 * @return The resulting map.
	 */
	public <K, V> Map<K, V> newMapWithout(final Map<K, V> origMap, final K... keysToRemove) {
		return SHIMapUtil.newMapWithout(origMap, keysToRemove);
	}

	/**
	 * Removes all entries from thisMap with keys in keysToRemove.
	 * 
	 * @param thisMap
	 *            The map to be modified.
	 * @param keysToRemove
	 * @return The modified map.
	 */
	public <K, V> Map<K, V> thisMapWithout(final Map<K, V> thisMap, final K... keysToRemove) {
		return SHIMapUtil.thisMapWithout(thisMap, keysToRemove);
	}

	/**
	 * Combines two lists together.
	 * 
	 * @param list1
	 * @param list2
	 * @return combined list
	 */
	public static <T> List<T> combine(final List<T> list1, final List<T> list2) {
		return SHIListUtil.<T>combine(list1, list2);
	}

	/**
	 * 
	 * @param origList
	 * @param valuesToRemove
	 * @return List based on origList without elements in valuesToRemove
	 */
	public <T> List<T> newListWithout(final List<T> origList, final T... valuesToRemove) {
		return SHIListUtil.<T>newListWithout(origList, valuesToRemove);
	}

	/**
	 * @param thisList
	 * @param valuesToRemove
	 * @return thisList without elements in valuesToRemove
	 */
	public <T> List<T> thisListWithout(final List<T> thisList, final T... valuesToRemove) {
		return SHIListUtil.<T>thisListWithout(thisList, valuesToRemove);
	}
	public <T> List<T> newListWith(final List<T> list1, final T... valuesToAdd) {
		// The added values are wrapped as a fixed-size list before being combined with list1.
		return SHIListUtil.<T>combine(list1, Arrays.asList(valuesToAdd));
	}

}
