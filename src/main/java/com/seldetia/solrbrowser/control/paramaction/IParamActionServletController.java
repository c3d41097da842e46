package com.seldetia.solrbrowser.control.paramaction;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Implemented by AParamActionServletController, which always writes a response even when the
 * action is missing or unknown.
 */
public interface IParamActionServletController {

	/**
	 * Main controller-call method. Handles the request parameters and {@link HttpServletResponse}
	 * based on an incoming action from the user.
	 * 
	 * The action is determined from the {@code action} parameter. According to this parameter, an appropriate
	 * action-handler is determined for the appropriate operation.
	 * 
	 * @param paramMap the whole parameter-map from the current request
	 * @param resp the {@link HttpServletResponse} to write output on
	 * 
	 */
	void handleRequest(Map<String, String[]> paramMap, HttpServletResponse resp);


}
