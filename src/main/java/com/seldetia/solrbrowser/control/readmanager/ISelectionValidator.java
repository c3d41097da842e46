/*
 * Judges one document id; a false result clears that selection in validateSelections.
 */
package com.seldetia.solrbrowser.control.readmanager;

public interface ISelectionValidator {
	boolean validate(String docId);
}
