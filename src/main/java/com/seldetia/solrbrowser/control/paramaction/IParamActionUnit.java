package com.seldetia.solrbrowser.control.paramaction;

import java.util.Map;

/**
 * Units are matched by exact equality of getAction against the request's first action value, so
 * the returned string must not be null.
 */
public interface IParamActionUnit {

	
	/**
	 * @return the action that this unit supports, i.e. 'login', 'ping' or 'logout'
	 */
	public String getAction();
	
	/**
	 * Main method that handles the action-call. The incoming HTTP request is mirrored by the
	 * parameter-map sent by the client.
	 * 
	 * @param paramMap the parameters of the current http request
	 * @param responseWriter writes into the response that is sent to the client
	 * 
	 */
	public void handleAction(Map<String, String[]> paramMap, IServletResponseWriter responseWriter);
}
