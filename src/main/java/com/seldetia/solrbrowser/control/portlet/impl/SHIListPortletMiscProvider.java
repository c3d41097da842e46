/*
 * Reports the SHIListController's total item count as a string. The controller must be set before
 * getPortletMisc is called.
 */
package com.seldetia.solrbrowser.control.portlet.impl;

import com.seldetia.solrbrowser.control.portlet.IPortletMiscProvider;
import com.seldetia.solrbrowser.core.collection.impl.SHIListController;

public class SHIListPortletMiscProvider implements IPortletMiscProvider {
	
	private SHIListController controller;

	@Override
	public String getPortletMisc() { return String.valueOf(controller.getTotalItemCount()); }

	public SHIListController getController() {
		return controller;
	}

	public void setController(SHIListController controller) {
		this.controller = controller;
	}
}
