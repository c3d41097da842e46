package com.seldetia.solrbrowser.newauth.model.authenticate.authinfo;

/**
 * Enthält Schlüssel für das Speichern von Date-AuthInfos
 */
public enum DateAuthInfo {
	/**
	 * Keys whose values are read as Date from the auth info map.
	 */
	EXPIREDATE,
	LOGINTIME;

}
