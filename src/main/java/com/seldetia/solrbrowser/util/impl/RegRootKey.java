package com.seldetia.solrbrowser.util.impl;

/**
 * Enumeration of the root registry-keys.
 *
 */
public enum RegRootKey {
	/**
	 * Information about file-associations.
	 */
	HKEY_CLASSES_ROOT,
	/**
	 * current hardware profile settings.
	 */
	HKEY_CURRENT_CONFIG,
	/**
	 * information about the currently loaded user's profile.
	 */
	HKEY_CURRENT_USER,
	/**
	 * configuration information of local system.
	 */
	HKEY_LOCAL_MACHINE,
	/**
	 * information of default user configuration and the current user.
	 */
	HKEY_USERS;
	
	/**
	 * Needs an exact, case-sensitive match on a constant name. Null or unknown names give null
	 * instead of an exception.
	 */
	public static RegRootKey getRootKeyFor(String rootKeyName) {
		if (rootKeyName==null) {
			return null;
		}
		try {
			return RegRootKey.valueOf(rootKeyName);
		} catch (IllegalArgumentException exc) {
			return null;
		}
	}
}
