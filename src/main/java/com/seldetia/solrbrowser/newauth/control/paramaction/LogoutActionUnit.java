/*
 * Handles a logout request. It reads the numeric authId parameter, drops that entry from the
 * storage handler, logs out through the auth controller with a user-triggered reason, and reports
 * success with no user.
 */
package com.seldetia.solrbrowser.newauth.control.paramaction;

import com.seldetia.solrbrowser.control.paramaction.IServletResponseWriter;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutInfo;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;

import java.util.Map;

public class LogoutActionUnit extends AAuthActionUnit {

	private static final String action = "logout";
	
	@Override
	public String getAction() {

		return action;
	}

	@Override
	public void handleAction(Map<String, String[]> paramMap, IServletResponseWriter writer) {

		String authIdParam = null;
		if (paramMap.containsKey("authId")) {
		  
		    // Only the first value is used when authId is given more than once.
		    authIdParam = paramMap.get("authId")[0];
		} else {
		    
		    writer.handleMissingParam("authId");
		    return;
		}
		
		// A value that is not a decimal int makes parseInt throw NumberFormatException, which is
		// not caught here.
		int id = Integer.parseInt(authIdParam);
		// The stored entry is removed before the controller logout, so it is gone even if logout
		// fails.
		this.getStorageHandler().remove(id);
		this.getAuthController().logout(new LogoutInfo(LogoutReason.USER_TRIGGERED));
		writer.handleOperationSuccess(null, this.getAuthController().getLastAuthMessages());
	}
}
