/*
 * Shows one document by its id, handing the rendering to DocumentControllerV2 with the stored src.
 * When the smartpilot.debug flag is true and rendering yields null or empty text, a German
 * not-found message naming the id is returned instead. The constructor sets this class's own
 * property prefix, and handleBoxProperties wires in the auth controller and both model facades.
 */
package com.seldetia.solrbrowser.view.boxcomponent.impl;

import com.seldetia.solrbrowser.control.document.impl.DocumentControllerV2;
import com.seldetia.solrbrowser.control.impl.BoxProperties;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.boxcomponent.IBoxComponent;

public class StandardBox extends DocumentControllerV2 implements IBoxComponent {

	private String titel, src;

	public StandardBox() {
		super();
		propertyPrefix = "com.seldetia.solrbrowser.view.boxcomponent.impl.StandardBox.";
	}

	public String getTitle() {
		return titel;
	}

	public String getContent() {
		// Calls the superclass version directly; the override of getContent(String) below calls
		// back into this method.
		String content = super.getContent(src);
		boolean debug = getConfiguration().getBoolean("smartpilot.debug", false);
		if (debug && StringUtil.isNullOrEmpty(content)) {
			content = "Dokument mit id=" + src + " wurde nicht in der DDB gefunden.";
		}
		return content;
	}

	/**
	 * Stores the id first, so getContent() renders it and getSrc returns it afterwards.
	 */
	@Override
	public String getContent(String src) {
		this.src = src;
		return getContent();
	}

	public String getSrc() {
		return src;
	}

	@Override
	public void setSrc(String src) {
		this.src = src;
	}

	@Override
	public void setTitle(String title) {
		this.titel = title;
	}

	@Override
	public void handleBoxProperties(BoxProperties prop, Object ctrl) {
		switch (prop) {
		case AUTHCONTROLLER:
			this.setAuthController((IAuthController) ctrl);
			break;
		case MODELFACADE:
			this.setModelFacade((ModelFacade) ctrl);
			break;
		case SERVERMODELFACADE:
			this.setServerModelFacade((ModelFacade) ctrl);
			break;
		default:
			break;
		}
	}
}
