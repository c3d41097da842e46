/*
 * Contract for writing an authentication message list into a JSON response object supplied by the
 * caller.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.servlet;

import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;

import org.json.JSONObject;

public interface IAuthMessagesResponseHandler {

	public void buildAuthMessagesResponse(JSONObject json, AuthMessageList authMessages);
	
}
