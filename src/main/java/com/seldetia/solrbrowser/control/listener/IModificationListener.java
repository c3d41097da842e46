package com.seldetia.solrbrowser.control.listener;

/**
 * Listener for information of modification
 *
 */
public interface IModificationListener {

	/**
	 * is called when something was changed
	 */
	void onModification();
}
