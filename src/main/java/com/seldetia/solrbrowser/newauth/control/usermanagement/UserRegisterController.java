/*
 * Registers new users through an IUserRegister and logs the newly registered user in on the next
 * authenticate call. registerUser stores the created user only if creation succeeds. authenticate
 * then looks that user up by stored name and password through the inherited text-file
 * authenticator. Otherwise it falls back to the normal authentication path.
 */
package com.seldetia.solrbrowser.newauth.control.usermanagement;

import com.seldetia.solrbrowser.control.IUserRegister;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator.TextFileAuthenticator;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;

public class UserRegisterController extends TextFileAuthenticator{
	protected IUserRegister userRegister;
	
	/**
	 * Holds the last successfully registered user until the next authenticate call consumes it.
	 */
	private User registeredUser;
	
	/**
	 * Sets the current UserRegister implementation
	 * 
	 * @param userRegister
	 */
	public void setUserRegister(IUserRegister userRegister) {
		this.userRegister = userRegister;
	}
	
	/**
	 * Creates a new user
	 * 
	 * @param userName
	 * @param pwd
	 * @param question
	 * @return true if registration was successful
	 */
	public boolean registerUser(String userName, String pwd, String question) {
		// Create new user
		UserImpl newUser = new UserImpl(userName, userName, null);
		// The user name and password stored here are read back in authenticate to find the new
		// user.
		newUser.getAuthInfos().set(StringAuthInfo.USERNAME, userName);
		newUser.getAuthInfos().set(StringAuthInfo.PASSWORD, pwd);
		newUser.getAuthInfos().set(StringAuthInfo.PASSWORD_HINT, question);
		boolean success = userRegister.createUser(newUser);
		if(success)
			this.registeredUser = newUser;
		return success;
	}
	
	/**
	 * Gets the password hint of a user
	 * @param userName
	 */
	public String getPasswordHint(String userName)
	{
		return userRegister.getUserQuestion(userName);
	}
	
	@Override
	public User authenticate(AuthMessageList authMessageList) {
		
		if(this.registeredUser != null) {
			User user = super.getUser(registeredUser.getAuthInfos().get(StringAuthInfo.USERNAME), 
					registeredUser.getAuthInfos().get(StringAuthInfo.PASSWORD), false);
			// Cleared before the null check, so the stored user is tried only once, whether or not
			// the lookup succeeds.
			this.registeredUser = null;
			if(user != null) {
				return user;
			}
		}
		
		// Reached when nothing was registered or the lookup for the registered user returned null.
		return super.authenticate(authMessageList);
	}
}
