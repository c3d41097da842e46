/*
 * Exposes the outlook controller's list of open tabs to a view and turns a tab name into the style
 * class "open" when that list contains it, or an empty string otherwise.
 */
package com.seldetia.solrbrowser.view.outlook;

import com.seldetia.solrbrowser.control.outlook.IOutlookController;

import java.util.List;

public class OutlookBB {

	private IOutlookController outlookController;
	
	
	public IOutlookController getOutlookController() {
		return outlookController;
	}
	
	public void setOutlookController(IOutlookController outlookController) {
		this.outlookController = outlookController;
	}
	
	public List<String> getOpenTabs() {
		return outlookController.getOpenTab();
	}
	
	public String isTabOpen(String name) {
		String styleClass = (outlookController.getOpenTab().contains(name)) ? "open" : "";
		return styleClass;
	}
	
}
