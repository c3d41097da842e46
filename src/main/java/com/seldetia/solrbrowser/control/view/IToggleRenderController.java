package com.seldetia.solrbrowser.control.view;

/**
 * Render controller with boolean values that can be toggled.
 */
public interface IToggleRenderController extends IRenderController<String, Boolean> {

	/**
	 * Inverts the value of the key.
	 */
	void toggleRenderValue(String key);
}
