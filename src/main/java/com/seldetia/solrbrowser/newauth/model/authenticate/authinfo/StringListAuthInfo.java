package com.seldetia.solrbrowser.newauth.model.authenticate.authinfo;

/**
 * Enthält Schlüssel für das Speichern von String-List-AuthInfos
 */
public enum StringListAuthInfo {
	/**
	 * Keys whose values are stored as unmodifiable string lists.
	 */
	DOCIDS,
	LICCODES,
	USERGROUPS,
	REGCODES, IPS;
}
