/*
 * Routes both password login and name-only lookup into one abstract getUser(name, password,
 * findOnly); login passes false, while findUser passes a null password and true.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import com.seldetia.solrbrowser.newauth.model.authenticate.User;

public abstract class AUserNameFinderAndPasswordAuthenticator extends AUserNamePasswordAuthenticator implements IUsernameFinder {

	protected abstract User getUser(String userName, String password, boolean findOnly);
	
	@Override
	protected User getUser(String userNameToCheck, String passwordToCheck) {
		return getUser(userNameToCheck, passwordToCheck, false);
	}
	
	@Override
	public User findUser(String username){
		return getUser(username, null, true);
	}
}
