package com.seldetia.solrbrowser.control.view.impl;

import com.seldetia.solrbrowser.control.view.IToggleRenderController;

/**
 * Render controller with boolean values; a key without a value counts as false.
 */
public class ToggleRenderController extends PersistentRenderController<Boolean> implements IToggleRenderController {

	@Override
	public void toggleRenderValue(String key) {
		// A key with no value is treated as false, so its first toggle sets it to true.
		setRenderValue(key, !isRender(key));
	}

	@Override
	public Boolean getRenderValue(String key) {
		// Never returns null. A key with no value gives false.
		return isRender(key);
	}
}
