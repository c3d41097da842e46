/*
 * Reports how many links the view history controller holds, as a string. The controller must be
 * set before getPortletMisc is called, or the call throws NullPointerException.
 */
package com.seldetia.solrbrowser.control.portlet.impl;

import com.seldetia.solrbrowser.control.dochistory.impl.DocumentViewHistoryController;
import com.seldetia.solrbrowser.control.portlet.IPortletMiscProvider;

public class DocumentViewHistoryPortletMiscProvider implements IPortletMiscProvider {

	private DocumentViewHistoryController controller;
	
	@Override
	public String getPortletMisc() { return String.valueOf(controller.getLinks().size()); }
	
	public DocumentViewHistoryController getController() {
		return controller;
	}

	public void setController(DocumentViewHistoryController controller) {
		this.controller = controller;
	}
}
