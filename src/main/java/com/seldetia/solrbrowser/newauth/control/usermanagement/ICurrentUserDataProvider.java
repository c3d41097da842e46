package com.seldetia.solrbrowser.newauth.control.usermanagement;

import com.seldetia.solrbrowser.newauth.model.usermanagement.IUserData;

/**
 * Supplies data about the user of the current request.
 */
public interface ICurrentUserDataProvider {
	/**
	 * Get data of the current user
	 * 
	 * @return the user data
	 */
	IUserData getCurrentUserData();
}
