/*
 * Sends a password mail for a user name and returns user-facing messages about the outcome.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import com.seldetia.solrbrowser.util.impl.UserMessage;
import com.seldetia.solrbrowser.util.impl.UserMessageList;

public interface IPasswordMailController {

	UserMessageList<UserMessage> sendPasswordMail(String username);

}
