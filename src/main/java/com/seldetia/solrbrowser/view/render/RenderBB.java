/*
 * Gives pages access to an injected string-keyed IRenderController, which decides whether keys or
 * key-value pairs are rendered. The controller must be set before any other call, because every
 * method delegates to it.
 */
package com.seldetia.solrbrowser.view.render;

import com.seldetia.solrbrowser.control.view.IRenderController;

public class RenderBB {

	private IRenderController<String, String> renderController;

	public IRenderController<String, String> getRenderController() {
		return renderController;
	}

	public void setRenderController(IRenderController<String, String> renderController) {
		this.renderController = renderController;
	}

	public boolean getIsRenderKey(String key) {
		return renderController.isRender(key);
	}

	public boolean getIsRenderValue(String key, String value) {
		return renderController.isRender(key, value);
	}

	/**
	 * The stored render values are cleared at the start of each render.
	 */
	public void preRenderView() {
		renderController.clearRenderValues();

	}

	public String getRenderValue(String key) {
		return renderController.getRenderValue(key);
	}

	public void setRenderValue(String key, String value) {
		renderController.setRenderValue(key, value);
	}

}
