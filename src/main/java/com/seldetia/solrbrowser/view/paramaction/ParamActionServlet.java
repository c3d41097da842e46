/*
 * Servlet that hands the parameter map of every GET or POST request to a controller bean looked up
 * by name, and that controller writes the response. The bean name defaults to
 * authServletController and is replaced by the controllerName init-param when one is given.
 */
package com.seldetia.solrbrowser.view.paramaction;

import com.seldetia.solrbrowser.control.paramaction.IParamActionServletController;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ParamActionServlet extends HttpServlet {

	private static final long serialVersionUID = 3502423546165395218L;
	
	private String controllerName = "authServletController";
	
	@Override
	public void init() {
		// web.xml names the controller bean; without the init-param the default stays
		if (getInitParameter("controllerName") != null) setControllerName(getInitParameter("controllerName"));
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
		Map<String, String[]> paramMap = req.getParameterMap();
		// The controller is looked up again on each request through JSFUtil; if the lookup returns
		// null, nothing is written to the response here.
		IParamActionServletController ctrl = (IParamActionServletController)JSFUtil.findBean(controllerName, req, resp, true);
		if(ctrl != null) {
			ctrl.handleRequest(paramMap, resp);
		}
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp) {
		// POST takes the GET path, so both methods pass the same kind of parameter map to the
		// controller.
		doGet(req, resp);
	}
	
	public String getControllerName() {
		return controllerName;
	}

	public void setControllerName(String controllerName) {
		this.controllerName = controllerName;
	}
}
