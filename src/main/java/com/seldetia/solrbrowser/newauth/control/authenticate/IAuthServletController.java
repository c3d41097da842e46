/*
 * Handles a servlet request from its parameter map and writes any outcome to the response.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public interface IAuthServletController {

	public void handleRequest(final Map<String, String[]> params,
			final HttpServletResponse response);
}
