package com.seldetia.solrbrowser.newauth.control.usermanagement;

import com.seldetia.solrbrowser.newauth.model.usermanagement.IUserData;

import java.util.List;

/**
 * Read-only lookup of users by name or IP address.
 */
public interface IUserDataProvider {
	/**
	 * Gets a list of user data by given username
	 * @param userName personal identifier to do a user identification
	 * @return list of user data that corresponds to search result
	 */
	List<IUserData> getUserDataByUserName(String userName);
	/**
	 * Gets the user data that corresponds to given ip-address
	 *
	 * @param ip the ip by which the user can be identified
	 * @return user data that corresponds to given ip-address
	 */
	IUserData getUserDataByIP(String ip);
}
