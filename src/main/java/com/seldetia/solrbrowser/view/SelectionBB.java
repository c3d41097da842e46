/*
 * Thin view adapter that hands every call to the injected SelectionController, which must be set
 * before any other method is used.
 */
package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.control.impl.SelectionController;

import java.util.List;

/**
 * controller for selection components
 * 
 */
public class SelectionBB {
	private SelectionController selectionController;

	public void setSelectionController(SelectionController selectionController) {
		this.selectionController = selectionController;
	}

	public List<SelectionController.SelectionParam> getConfiguredList() {
		return selectionController.getConfiguredParams();
	}

	
	public void removeParam(String paramName) {
		selectionController.removeParam(paramName);
	}
	
	public void update(){
		selectionController.updateParams();
	}
	
	public String getExtendedSearch(SelectionController.SelectionParam entry) {
		// Turns the controller's boolean into "true" or an empty string for use in the view.
		return selectionController.handleExtendedSearchParam(entry) ? "true" : "";
	}
}
