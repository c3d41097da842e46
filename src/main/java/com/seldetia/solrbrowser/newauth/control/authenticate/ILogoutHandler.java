/*
 * A callback that receives the user and the reason when a logout happens.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import com.seldetia.solrbrowser.newauth.model.authenticate.User;

public interface ILogoutHandler {
	public void onLogout(User user, LogoutReason reason);
}
