/*
 * Enumerates the reasons a login can be refused, as passed to ILoginListener.onLoginDenied.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

public enum LoginDeniedReason {
	
	USER_NOT_FOUND,
	PASSWORD_NOT_CORRECT,
	LICENSES_EXCEEDED,
	EMPTY_DATA, 
	ACCOUNT_EXPIRED, 
	MAIL_NOT_CONFIRMED


}
