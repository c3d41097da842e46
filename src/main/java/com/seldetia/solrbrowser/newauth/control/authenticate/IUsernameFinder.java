/*
 * Looks up a user by name alone, with no password.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import com.seldetia.solrbrowser.newauth.model.authenticate.User;

public interface IUsernameFinder {

	public User findUser(String userName);
}
