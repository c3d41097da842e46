/*
 * Pairs a user with a message list, both set once in the constructor and returned as the same
 * references. Neither is checked for null.
 */
package com.seldetia.solrbrowser.newauth.model.impl;

import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthenticationResult;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

public class AuthenticationResult implements IAuthenticationResult {
	
    private final User user;
    private final AuthMessageList authMessages;
    
    public AuthenticationResult(User user, AuthMessageList authMessages) {
    	
    	this.user = user;
    	this.authMessages = authMessages;
    }
    
	@Override
	public User getUser() {
		return this.user;
	}

	@Override
	public AuthMessageList getAuthMessages() {
		return this.authMessages;
	}

}
