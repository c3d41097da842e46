/*
 * Handles a login request: it asks the shared auth controller to authenticate, then reports
 * success with the resulting user or failure, attaching the controller's latest messages either
 * way.
 */
package com.seldetia.solrbrowser.newauth.control.paramaction;

import com.seldetia.solrbrowser.control.paramaction.IServletResponseWriter;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;

import java.util.Map;

public class LoginActionUnit extends AAuthActionUnit {

	private static final String action = "login";
	
	@Override
	public String getAction() {

		return action;
	}

	@Override
	public void handleAction(Map<String, String[]> paramMap, IServletResponseWriter writer) {

		// The request parameters are ignored; authenticate must run first so that getCurrentUser
		// and getLastAuthMessages reflect this attempt.
		this.getAuthController().authenticate();
		User newUser = this.getAuthController().getCurrentUser();
		// Login counts as successful only if the current user's auth infos include
		// IntAuthInfo.AUTH_ID.
		if (!newUser.getAuthInfos().contains(IntAuthInfo.AUTH_ID)) {
		  
		    writer.handleLoginFailed(this.getAuthController().getLastAuthMessages());
		} else {
		  
		    writer.handleOperationSuccess(newUser, this.getAuthController().getLastAuthMessages());
		}
	}
}
