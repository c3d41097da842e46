/*
 * Lets a handler act on a request parameter's values: the default that takes a FacesContext
 * forwards to the plain overload, which returns false unless overridden.
 */
package com.seldetia.solrbrowser.control.paramresponder;

import javax.faces.context.FacesContext;

public interface IParamResponder {
	boolean TERMINATING = true;
	boolean NON_TERMINATING = false;
	default boolean handleParamAction(String[] paramValue, FacesContext context) {
		return this.handleParamAction(paramValue);
	};
	default boolean handleParamAction(String[] paramValue) { return false; }
	default boolean isTerminal() { return false; }
}
