/*
 * Callback contract for objects that act on an array of parameter strings.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

public interface IParamResponder {

	void handleParamAction(String[] params);
	
}
