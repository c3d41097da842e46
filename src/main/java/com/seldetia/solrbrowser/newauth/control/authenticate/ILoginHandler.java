/*
 * A callback that receives the user on login.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import com.seldetia.solrbrowser.newauth.model.authenticate.User;

public interface ILoginHandler {
	public void onLogin(User user);
}
