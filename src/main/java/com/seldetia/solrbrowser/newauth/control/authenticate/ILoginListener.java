/*
 * Notified with user data on a successful login, or on a denial together with its reason.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import com.seldetia.solrbrowser.newauth.model.usermanagement.IUserData;

public interface ILoginListener {

	void onLogin(IUserData eUser);

	void onLoginDenied(IUserData eUser, LoginDeniedReason reason);
}
