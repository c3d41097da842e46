/*
 * On a user-triggered logout, invalidates the current JSF session; other logout reasons, and calls
 * made with no current FacesContext, do nothing.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import com.seldetia.solrbrowser.newauth.control.authenticate.ILogoutHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import javax.faces.context.FacesContext;

public class DestroySessionLogoutHandler implements ILogoutHandler {

	@Override
	public void onLogout(User loggedOutUser, LogoutReason reason) {
		if (!LogoutReason.USER_TRIGGERED.equals(reason)) {
			return;
		}

		FacesContext facesContext = FacesContext.getCurrentInstance();
		if (facesContext == null) {
			return;
		}

		facesContext.getExternalContext().invalidateSession();
	}

}
