/*
 * String keys for user data and authentication messages, held as shared constants.
 */
package com.seldetia.solrbrowser.newauth.model.authenticate.impl;

public class AuthServletKeys {
	public static final String USERDATA = "userdata";
	public static final String AUTHMESSAGES = "authMessages";
}
