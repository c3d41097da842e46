package com.seldetia.solrbrowser.view.sort;

import java.util.AbstractMap;

/**
 * One entry of the sort selection: the key is the label shown, the value the sort
 * ("field direction") it stands for.
 */
public class SortOption<K, V> extends AbstractMap.SimpleEntry<K, V> {

	/**
	 * SimpleEntry is Serializable, so this subclass declares its own version id.
	 */
	private static final long serialVersionUID = 1L;

	public SortOption(K label, V value) {
		super(label, value);
	}
}
