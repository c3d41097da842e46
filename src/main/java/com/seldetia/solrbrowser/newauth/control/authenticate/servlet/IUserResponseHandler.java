/*
 * Contract for writing a user's data into a JSON response object supplied by the caller.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.servlet;

import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import org.json.JSONObject;

public interface IUserResponseHandler {
	
	public void buildUserResponse(JSONObject json, User user);

}
