/*
 * Authenticates from whatever input an implementation reads, returns a User, and fills the
 * supplied message list.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

public interface IAuthenticator {
	
	public User authenticate(AuthMessageList authMessageList);

}
