/*
 * Gives pages access to an injected IToggleRenderController that holds a boolean render flag per
 * key. toggleKey flips a flag, and the getters read it back. All calls delegate to a controller
 * that must already be set.
 */
package com.seldetia.solrbrowser.view.render;

import com.seldetia.solrbrowser.control.view.IToggleRenderController;

public class ToggleRenderBB {

	private IToggleRenderController renderController;

	public IToggleRenderController getRenderController() {
		return renderController;
	}

	public void setRenderController(IToggleRenderController renderController) {
		this.renderController = renderController;
	}

	public void toggleKey(String key) {
		renderController.toggleRenderValue(key);
	}

	public boolean getIsRenderKey(String key) {
		return renderController.isRender(key);
	}

	public boolean getIsRenderValue(String key, boolean value) {
		return renderController.isRender(key, value);
	}

	/**
	 * The flags are cleared at the start of each render, so a toggle only lasts until the next
	 * render.
	 */
	public void preRenderView() {
		renderController.clearRenderValues();

	}

	public boolean getRenderValue(String key) {
		return renderController.getRenderValue(key);
	}

	public void setRenderValue(String key, boolean value) {
		renderController.setRenderValue(key, value);
	}

}
