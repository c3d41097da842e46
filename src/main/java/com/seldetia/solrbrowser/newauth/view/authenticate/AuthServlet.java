/*
 * Servlet that hands every GET and POST request to a controller bean looked up by name, passing it
 * the parameter map and the response. The bean name defaults to authServletController and can be
 * replaced through an init parameter.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthServletController;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthServlet extends HttpServlet {
	private static final long serialVersionUID = 3502423546165395218L;

	private String controllerName = "authServletController";

	@Override
	public void init() {
		// web.xml names the controller bean; without the init-param the default stays
		if (getInitParameter("controllerName") != null) setControllerName(getInitParameter("controllerName"));
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
		Map<String,String[]> paramMap = req.getParameterMap();

		// Looked up anew on every request; if no bean is found, the servlet writes nothing to the
		// response.
		IAuthServletController ctrl = (IAuthServletController) JSFUtil.findBean(controllerName, req, resp, true);
		if (ctrl != null) {
			ctrl.handleRequest(paramMap, resp);
		}
	}

    public void doPost(HttpServletRequest req, HttpServletResponse resp) {
    	// POST takes the same path as GET, so the controller receives the same arguments for both.
    	doGet(req, resp);
    }

	public String getControllerName() {
		return controllerName;
	}

	public void setControllerName(String controllerName) {
		this.controllerName = controllerName;
	}
}
