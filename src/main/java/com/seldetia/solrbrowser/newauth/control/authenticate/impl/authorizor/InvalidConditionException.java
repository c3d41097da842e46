/*
 * Checked exception built from either a message or a cause.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

public class InvalidConditionException extends Exception {

	private static final long serialVersionUID = -477748958926089306L;

	public InvalidConditionException(String msg) {
		super(msg);
	}

	public InvalidConditionException(Throwable cause) {
		super(cause);
	}

}
