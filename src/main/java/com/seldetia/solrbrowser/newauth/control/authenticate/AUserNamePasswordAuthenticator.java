/*
 * Authenticates from the request parameters "username" and "password", read through an injected
 * IParamRead, and leaves the actual check to a subclass's getUser. If both values are empty it
 * returns null with no message. If only one is empty it returns null and adds an empty-data error.
 * If the lookup fails it returns null and adds an invalid-data error. The message texts come from
 * configuration under this authenticator's property prefix.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.util.entry.ConfigEntry;
import com.seldetia.solrbrowser.model.IParamRead;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator.DefaultAuthenticator;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessage;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageIssue;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.UserMessage;

public abstract class AUserNamePasswordAuthenticator extends DefaultAuthenticator {
	
	/**
	 * Must be set through setParamRead before authenticate runs, because authenticate dereferences
	 * it directly.
	 */
	protected IParamRead paramRead;

	@Override
	public User authenticate(AuthMessageList authMessageList) {
		String userNameToCheck = getParamRead().getParam("username");
		String passwordToCheck = getParamRead().getParam("password");

		// With neither value given, this is not treated as a login attempt, so no message is
		// recorded.
		if(StringUtil.isNullOrEmpty(userNameToCheck) && StringUtil.isNullOrEmpty(passwordToCheck)){
			return null; 
		}
		
		if(!(StringUtil.isNullOrEmpty(userNameToCheck) || StringUtil.isNullOrEmpty(passwordToCheck))){
			
			User user = getUser(userNameToCheck, passwordToCheck);
			
			if(user != null){
				return user;
			}
			
			// The message list is optional; with null, callers only get the null result.
			if(authMessageList != null) {
				authMessageList.add(
					new AuthMessage(
							(String)(getConfiguration().getTypedProperty((ConfigEntry) PropertieEntry.MSG_INVALID_USER_DATA, getPropertyPrefix())), UserMessage.Severity.ERROR, AuthMessageIssue.INVALID_USERDATA)); 
					}
			return null;
		}else{
			// Reached when exactly one of the two values is empty.
			if(authMessageList != null) {
				authMessageList.add(
					new AuthMessage(
							(String)(getConfiguration().getTypedProperty((ConfigEntry) PropertieEntry.MSG_EMPTY_USER_DATA, getPropertyPrefix())), UserMessage.Severity.ERROR, AuthMessageIssue.EMPTY_USERDATA));
			}
			return null;
		}


	}
	
	protected abstract User getUser(String userName, String password);

	protected IParamRead getParamRead() {
		return paramRead;
	}

	public void setParamRead(IParamRead paramRead) {
		this.paramRead = paramRead;
	}
	
}
