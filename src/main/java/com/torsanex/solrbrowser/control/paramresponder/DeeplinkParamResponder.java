/*
 * Handles the "start" request parameter by redirecting the browser. A user not flagged as logged
 * in is sent to the configured no-access page under the context path; a logged-in user is sent to
 * the start target with event=navigation appended. The auth controller, model facade and
 * configuration are injected through setters, and modelFacade and config must be set before
 * handleParamAction runs. It returns true only once a redirect has been issued, so false means the
 * request goes on without a redirect.
 */
package com.torsanex.solrbrowser.control.paramresponder;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.paramresponder.IParamResponder;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.util.impl.SHIUrlUtil;

import java.io.IOException;

import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringUtils;

public class DeeplinkParamResponder implements IParamResponder{

	private static final String DEEPLINK 						= "start";
	
	private static final String PROPERTY_NO_ACCESS_PAGE			= "com.seldetia.solrbrowser.noaccess.page";
	private static final String PROPERTY_NO_ACCESS_PAGE_DEFAULT = "/noAccess.html";
	
	private IAuthController	authController;
	private	ModelFacade		modelFacade;
	private IConfigurationServiceProvider	config;
	
	@Override
	public boolean handleParamAction(String[] params, FacesContext facesContext) {
		if(authController == null)
			return false;
		
		User user = authController.getCurrentUser();
		// A missing LOGGEDIN entry is treated the same as false, so the user counts as logged out.
		Boolean loggedIn = user.getAuthInfos().get(BoolAuthInfo.LOGGEDIN);
		String newUrl = null;
		// read for both branches: a numeric "start" is a hit list offset, not a deep link
		String start = modelFacade.getParam(DEEPLINK);
			
		if(loggedIn == null || !loggedIn) {
			newUrl = facesContext.getExternalContext().getRequestContextPath().concat(config.getString(PROPERTY_NO_ACCESS_PAGE, PROPERTY_NO_ACCESS_PAGE_DEFAULT));
		} else if(start == null || !start.matches("(?s)\\s*([a-zA-Z][a-zA-Z0-9+.-]*:|[/\\\\]{2}).*")) {
			// only paths on this site are followed, no absolute or protocol-relative URLs
			newUrl = SHIUrlUtil.setParameter(start, "event", "navigation"); 
		}
		
		// A numeric start such as "20" suppresses every redirect, including the no-access redirect
		// for a logged-out user.
		if(newUrl != null && !StringUtils.isNumeric(start)) {
			try {
				facesContext.getExternalContext().setResponseCharacterEncoding("UTF-8");
				facesContext.getExternalContext().redirect(newUrl);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}

	public ModelFacade getModelFacade() {
		return modelFacade;
	}

	public void setModelFacade(ModelFacade modelFacade) {
		this.modelFacade = modelFacade;
	}

	public IAuthController getAuthController() {
		return authController;
	}

	public void setAuthController(IAuthController authController) {
		this.authController = authController;
	}

	public IConfigurationServiceProvider getConfig() {
		return config;
	}

	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}
	
}
