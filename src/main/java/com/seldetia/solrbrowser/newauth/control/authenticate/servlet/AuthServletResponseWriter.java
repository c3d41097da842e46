package com.seldetia.solrbrowser.newauth.control.authenticate.servlet;

import com.seldetia.solrbrowser.control.paramaction.impl.JSONServletResponseWriter;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.AuthServletStatus;

import org.json.JSONException;

/**
 * Collects the response into the inherited json object; which user and message fields appear
 * depends on the handlers injected through the setters.
 */
public class AuthServletResponseWriter extends JSONServletResponseWriter {

	private IUserResponseHandler userHandler;
	private IAuthMessagesResponseHandler authMessagesHandler;
	
	@Override
	public void handleOperationSuccess(User newUser, AuthMessageList authMessages) {
		// The user is written before the messages; a status set by the user handler stays, OK is
		// written only where none was set.
		buildUserJSON(newUser);
		buildAuthMessagesJSON(authMessages);
	}

	@Override
	public void handleLoginFailed(AuthMessageList messages) {
		try {
			if (messages != null) {
				// The messages handler sets status OK, so status is put to DENIED afterwards to
				// make the failure win.
				buildAuthMessagesJSON(messages);
			} else {
				json.put("message", "Login fehlgeschlagen.");
			}
			
			json.put("status", AuthServletStatus.DENIED);
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		}
	}

	public void buildUserJSON(User user) {
		
		// userHandler must be set before this is called; the status is set to OK after the
		// handler has run, unless the handler wrote one for a user (e.g. EXPIRED or ERROR); the
		// logout passes no user and stays OK.
		userHandler.buildUserResponse(json, user);
		
		try {
			if (user == null || json.isNull("status")) {
				json.put("status", AuthServletStatus.OK);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void buildAuthMessagesJSON(AuthMessageList authMessages) {
		// Without a messages handler nothing is written, not even the status.
		if (authMessagesHandler != null) {
			authMessagesHandler.buildAuthMessagesResponse(json, authMessages);
			
			try {
				if (json.isNull("status")) {
					json.put("status", AuthServletStatus.OK);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void handleInvalidTimestamp() {
		try {
			json.put("status", AuthServletStatus.ERROR);
			json.put("message", "Dieser Link ist nicht mehr gültig.");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void handleUnknownId() {
		try {
			json.put("status", AuthServletStatus.DENIED);
			json.put("message", "Die angegebene AuthId wurde nicht gefunden. Der User wurde abgemeldet.");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public IUserResponseHandler getUserHandler() {
		return userHandler;
	}

	public void setUserHandler(IUserResponseHandler userHandler) {
		this.userHandler = userHandler;
	}

	public IAuthMessagesResponseHandler getAuthMessagesHandler() {
		return authMessagesHandler;
	}

	public void setAuthMessagesHandler(IAuthMessagesResponseHandler authMessagesHandler) {
		this.authMessagesHandler = authMessagesHandler;
	}
}
