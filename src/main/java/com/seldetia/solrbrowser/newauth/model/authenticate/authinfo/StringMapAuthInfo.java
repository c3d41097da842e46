package com.seldetia.solrbrowser.newauth.model.authenticate.authinfo;

/**
 * Enthält Schlüssel für das Speichern von String-Map-AuthInfos
 */
public enum StringMapAuthInfo {
	/**
	 * Keys whose values are stored as unmodifiable maps of string collections.
	 */
	USER_PRODUCTS;
}
