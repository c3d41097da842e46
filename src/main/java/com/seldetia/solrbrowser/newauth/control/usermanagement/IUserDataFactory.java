package com.seldetia.solrbrowser.newauth.control.usermanagement;

import com.seldetia.solrbrowser.newauth.model.usermanagement.IEditableSubUser;
import com.seldetia.solrbrowser.newauth.model.usermanagement.ISubUser;
import com.seldetia.solrbrowser.newauth.model.usermanagement.IUserData;

/**
 * Creates empty user model instances for the provider to fill in and save.
 */
public interface IUserDataFactory {
	/**
	 * Get instance of a new user data object
	 */
	IUserData getNewUserData();

	/**
	 * Get instance of a new sub user object
	 */
	ISubUser getNewSubUser();

	/**
	 * Get instance of a new editable sub user object
	 */
	IEditableSubUser getNewEditableSubUser();

}
