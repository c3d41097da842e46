/*
 * Returns a new UserData, SubUser or EditableSubUser on every call, typed as its interface, so
 * callers depend only on the interfaces. Nothing is cached or shared between calls.
 */
package com.seldetia.solrbrowser.newauth.model.usermanagement.impl;

import com.seldetia.solrbrowser.newauth.control.usermanagement.IUserDataFactory;
import com.seldetia.solrbrowser.newauth.model.usermanagement.IEditableSubUser;
import com.seldetia.solrbrowser.newauth.model.usermanagement.ISubUser;
import com.seldetia.solrbrowser.newauth.model.usermanagement.IUserData;

public class UserDataFactory implements IUserDataFactory {

	@Override
	public IUserData getNewUserData() {
		
		return new UserData();
	}

	@Override
	public ISubUser getNewSubUser() {
		
		return new SubUser();
	}
	
	@Override
	public IEditableSubUser getNewEditableSubUser() {
		
		return new EditableSubUser();
	}

}
