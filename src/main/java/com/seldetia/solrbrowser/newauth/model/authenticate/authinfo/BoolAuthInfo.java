package com.seldetia.solrbrowser.newauth.model.authenticate.authinfo;

/**
 * Enthält Schlüssel für das Speichern von Bool-AuthInfos
 */
public enum BoolAuthInfo {
	/**
	 * Keys whose values are read as Boolean from the auth info map.
	 */
	LOGGEDIN,
	PERSONALIZED,
	IP_USER,
	MD5,
	MAIL_CONFIRMED,
	IS_ADMIN,
	EXPIRED,
	MAINUSER,
	EXTERNAL_USER, RESTORED;
}
