/*
 * Base for the authentication request actions: it holds the shared authentication controller and
 * the user storage handler, both injected through the setters, and subclasses read them through
 * the getters in handleAction. Both setters must be called before any subclass handles a request,
 * since nothing here checks for null.
 */
package com.seldetia.solrbrowser.newauth.control.paramaction;

import com.seldetia.solrbrowser.control.paramaction.IParamActionUnit;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.control.authenticate.IStorageHandler;
import com.seldetia.solrbrowser.newauth.model.authenticate.ITimed;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

public abstract class AAuthActionUnit implements IParamActionUnit {

	/**
	 * Stores users wrapped in ITimed under an integer authentication id; the logout and ping
	 * actions look entries up and remove them with that id.
	 */
	private IStorageHandler<User, ITimed<User>> storageHandler;
	private IAuthController authController;
	
	public IAuthController getAuthController() {
		
		return this.authController;
	}
	
	public void setAuthController(IAuthController authController) {
		
		this.authController = authController;
	}
	
	public IStorageHandler<User, ITimed<User>> getStorageHandler() {
		
		return this.storageHandler;
	}
	
	public void setStorageHandler(IStorageHandler<User, ITimed<User>> storageHandler) {
		
		this.storageHandler = storageHandler;
	}
}
