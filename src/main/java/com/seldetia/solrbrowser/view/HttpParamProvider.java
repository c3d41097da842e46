/*
 * Reads a named parameter from the HTTP request behind the current JSF FacesContext, logging any
 * failure and returning null instead of throwing.
 */
package com.seldetia.solrbrowser.view;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

public class HttpParamProvider {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(HttpParamProvider.class);
	
	public String getParameter(String parameterName) {
		try {
			// Works only during a JSF request; otherwise the exception is caught below.
			HttpServletRequest req = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
			return req.getParameter(parameterName);
		} catch (Exception e) {
			LOGGER.error("error getting http parameter '"+parameterName+"'",e);
			// Callers see null both on failure and when the parameter is absent.
			return null;
		}
	}
	
}
