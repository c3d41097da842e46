/*
 * Pairs the user produced by an authentication attempt with the messages collected during that
 * attempt.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

public interface IAuthenticationResult {
	User getUser();
	AuthMessageList getAuthMessages();
}
