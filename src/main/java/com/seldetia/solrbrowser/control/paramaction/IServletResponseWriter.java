package com.seldetia.solrbrowser.control.paramaction;

import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 *
 * Handles the HTTP-response output for the {@link AParamActionServletController}.
 * Related to a serving response, which can be json, xml etc.
 * 
 *
 */
public interface IServletResponseWriter {
	
	
	/**
	 * Called once per request before any handle method; it resets the collected output and binds
	 * the response that writeToReponse later writes to.
	 */
	public void init(HttpServletResponse resp);
	


	/**
	 * Ouputs the missing mandatory parameter .
	 * 
	 * @param paramName
	 */
	public void handleMissingParam(String paramName);
	
	/**
	 * Writes the collected output into the response's output stream.
	 * 
	 */
	public void writeToReponse(Map<String, String[]> paramMap);

	/**
	 * Handles the unknown operation response.
	 * 
	 * @param actionParam
	 */
	public void handleUnknownOperation(String actionParam);

	/**
	 * Handles a succesful authentication operation outpute
	 *  
	 * @param newUser the new user
	 * @param authMessages the auth-messages objedct, with the new AuthId
	 */
	public void handleOperationSuccess(User newUser, AuthMessageList authMessages);

	/**
	 * Ouputs the login failed response data. 
	 * 
	 * @param lastAuthMessages the last errors
	 */
	public void handleLoginFailed(AuthMessageList lastAuthMessages);
}
