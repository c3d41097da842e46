/*
 * Gives servlets access to JSF by delegating each helper to JSFUtil. The helpers get a faces
 * context for a request/response pair, release it, and look up managed beans by name. A subclass
 * that calls getFacesContext should call removeFacesContext when finished, as AutosuggestServlet
 * does in its finally block.
 */
package com.seldetia.solrbrowser.view.controller;

import com.seldetia.solrbrowser.view.util.JSFUtil;

import javax.faces.application.Application;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Deprecated
public abstract class FacesContextAwareServlet extends HttpServlet
{
	private static final long serialVersionUID = -4771172979639232124L;

    protected FacesContext getFacesContext(HttpServletRequest request, HttpServletResponse response)
	{
		return JSFUtil.getFacesContext(request, response);
	}
	
	public void removeFacesContext()
	{
	    JSFUtil.removeFacesContext();
	}

	protected Application getApplication(FacesContext facesContext)
	{
		return facesContext.getApplication();
	}
	
	protected Object getManagedBean(String beanName, FacesContext facesContext)
	{
		return JSFUtil.getManagedBean(beanName, facesContext);
	}
	
	/**
	 * Uses FacesContext.getCurrentInstance(), which is bound to the current thread, rather than a
	 * context built from a request.
	 */
	public static <T extends Object> T findBean(String beanName)
	{
	    return JSFUtil.findBean(beanName, FacesContext.getCurrentInstance());
	}
}
