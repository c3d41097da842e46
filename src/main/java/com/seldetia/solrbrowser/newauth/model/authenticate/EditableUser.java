package com.seldetia.solrbrowser.newauth.model.authenticate;

import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.EditableAuthInfoMap;

/**
 * Nutzer mit steuerbaren Attributen
 */
public interface EditableUser extends User {
	/**
	 * @param userId Neue Nutzer-Id setzen
	 */
	void setUserId(String userId);

	/**
	 * @param userDisplayName Neuen Anzeigenamen setzen
	 */
	void setUserDisplayName(String userDisplayName);

	/**
	 * Veränderbare {@link EditableAuthInfoMap}
	 */
	@Override
	EditableAuthInfoMap getAuthInfos();
}
