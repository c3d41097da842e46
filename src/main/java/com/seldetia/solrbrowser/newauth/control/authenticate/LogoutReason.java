/*
 * Enumerates the reasons for a logout, as carried by LogoutInfo and passed to
 * ILogoutHandler.onLogout.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

public enum LogoutReason {
	
	USER_TRIGGERED,
	SESSION_DESTROY,
	NEW_LOGIN,
	USER_INVALIDATED

}
