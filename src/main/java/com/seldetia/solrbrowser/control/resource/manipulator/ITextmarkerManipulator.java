/*
 * Extends the legacy manipulator contract with a get and set pair for a textmarker controller.
 */
package com.seldetia.solrbrowser.control.resource.manipulator;

import com.seldetia.solrbrowser.control.textmarker.ITextmarkerController;

public interface ITextmarkerManipulator extends ILegacyResourceManipulator {
	
	public void setTextmarkerController(ITextmarkerController textmarkerController);
	
	public ITextmarkerController getTextmarkerController();
}
