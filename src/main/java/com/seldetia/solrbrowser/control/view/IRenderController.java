package com.seldetia.solrbrowser.control.view;

/**
 * Holds values by key that decide whether parts of a view are rendered.
 * 
 * @param <K>
 *            type of the keys
 * @param <V>
 *            type of the values
 */
public interface IRenderController<K, V> {

	/**
	 * @return true if the part named by the key is to be rendered
	 */
	boolean isRender(K key);

	/**
	 * @return true if the value set for the key equals the given value
	 */
	boolean isRender(K key, V value);

	/**
	 * Removes all values.
	 */
	void clearRenderValues();

	V getRenderValue(K key);

	/**
	 * Stores the value for the key.
	 */
	void setRenderValue(K key, V value);
}
