/*
 * Answers a ping for a numeric authId: a known id has its stored entry updated and its user sent
 * back, and an unknown id is reported only through an AuthServletResponseWriter.
 */
package com.seldetia.solrbrowser.newauth.control.paramaction;

import com.seldetia.solrbrowser.control.paramaction.IServletResponseWriter;
import com.seldetia.solrbrowser.newauth.control.authenticate.servlet.AuthServletResponseWriter;

import java.util.Map;

public class PingActionUnit extends AAuthActionUnit {

	private static final String action = "ping";
	
	@Override
	public String getAction() {

		return action;
	}

	@Override
	public void handleAction(Map<String, String[]> paramMap, IServletResponseWriter writer) {

		String authIdParam = null;
		if (paramMap.containsKey("authId")) {
		  
		    authIdParam = paramMap.get("authId")[0];
		} else {
		    
		    writer.handleMissingParam("authId");
		    return;
		}
		
		int id = Integer.parseInt(authIdParam);
		
		// find reports whether the id is stored; update runs before the user is read back.
		if (this.getStorageHandler().find(id)) {
		  
		    this.getStorageHandler().update(id);
		    writer.handleOperationSuccess(this.getStorageHandler().getFromStorage(id).getValue(), null);
		} else {
		  
		    // Writers of any other type get no response at all for an unknown id.
		    if (writer instanceof AuthServletResponseWriter) {
		      
		        ((AuthServletResponseWriter) writer).handleUnknownId();
		    }
		}
	}
}
