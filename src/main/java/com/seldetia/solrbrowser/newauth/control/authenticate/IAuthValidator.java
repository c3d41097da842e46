/*
 * Checks a user, returns pass or fail as a boolean, and receives a message list for any findings.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

public interface IAuthValidator {
	public boolean validate(User user, AuthMessageList messages);
}
