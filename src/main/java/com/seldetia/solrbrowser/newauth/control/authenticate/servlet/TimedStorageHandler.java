/*
 * Stores users wrapped in a TimedObject under fresh random ids and returns the id. On login, a
 * user without an AUTH_ID is stored and the new id is written into its auth infos. A user that
 * already has one is not stored again, and the cast requires the user to be a UserImpl.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.servlet;

import com.seldetia.solrbrowser.newauth.control.authenticate.ILoginHandler;
import com.seldetia.solrbrowser.newauth.model.authenticate.ITimed;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.TimedObject;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;

public class TimedStorageHandler extends StorageHandler<User, ITimed<User>> implements ILoginHandler {

	@Override
	public int store(User toStore) {
		int id = generateId();
		getStorage().store(id, new TimedObject<User>(toStore));
		return id;
	}

	@Override
	public void onLogin(User loggedInUser) {
		if (!loggedInUser.getAuthInfos().contains(IntAuthInfo.AUTH_ID)) {
			int id = store(loggedInUser);
			((UserImpl)loggedInUser).getAuthInfos().set(IntAuthInfo.AUTH_ID, id);
		} 
		
	}
	


}
