/*
 * Lists the document operations that an authorization check can be asked about.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

public enum DocAuthAction {
	DISPLAY,
	DOWNLOAD,
	PRINT,
	CREATE_PDF,
	SCAFFOLD,
	ADD_TO_HISTORY, 
	ADD_NOTE,
	ADD_FAVORITE;
}
