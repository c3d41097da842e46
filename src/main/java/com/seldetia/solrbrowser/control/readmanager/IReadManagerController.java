/*
 * Extends the document watchlist contract with a left and right selected document, their titles,
 * and a step that re-checks both selections.
 */
package com.seldetia.solrbrowser.control.readmanager;

import com.seldetia.solrbrowser.control.watchlist.IDocumentWatchlistController;

public interface IReadManagerController extends IDocumentWatchlistController {
	
	boolean hasRight();
	boolean hasLeft();
	
	String getLeft();
	String getRight();
	
	void setLeft(String left);
	void setRight(String right);

	String getLeftTitle();
	String getRightTitle();
	
	void validateSelections();
}
