/*
 * Removes a logged-out user's entry from the injected storage handler, keyed by the user's
 * AUTH_ID. Only logouts the user triggered or that invalidated the user do this. Other reasons,
 * and users without an auth id, leave the storage untouched.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILogoutHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.IStorageHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.model.authenticate.ITimed;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;

public class StorageLogoutHandler implements ILogoutHandler
{

	private IStorageHandler<User, ITimed<User>> storageHandler = null;
	private IModelFacadeRead    modelFacade;

	@Override
	public void onLogout(User loggedOutUser, LogoutReason reason) {
		if((reason.equals(LogoutReason.USER_TRIGGERED)|| reason.equals(LogoutReason.USER_INVALIDATED)) && loggedOutUser.getAuthInfos().contains(IntAuthInfo.AUTH_ID))
		{
			int authId = loggedOutUser.getAuthInfos().get(IntAuthInfo.AUTH_ID);
			// storageHandler must have been set through setStorageHandler before a qualifying
			// logout, or this call throws a NullPointerException.
			storageHandler.remove(authId);
		}
	}

	public IStorageHandler<User, ITimed<User>> getStorageHandler()
	{
		return storageHandler;
	}

	public void setStorageHandler(IStorageHandler<User, ITimed<User>> storageHandler)
	{
		this.storageHandler = storageHandler;
	}

	public IModelFacadeRead getModelFacade()
	{
		return modelFacade;
	}

	public void setModelFacade(IModelFacadeRead modelFacade)
	{
		this.modelFacade = modelFacade;
	}
}
