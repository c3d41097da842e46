/*
 * Param responder that runs authentication on the auth controller when its parameter is seen, then
 * tells the caller whether to stop further processing. That decision comes from a boolean
 * configuration entry read under this class's property prefix. Both the auth controller and the
 * model facade are injected through setters and must be set before handleParamAction runs.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.SHIBase;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.model.IModelFacadeWrite;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.AuthController;

import javax.faces.context.FacesContext;

public class AuthParamResponder extends SHIBase implements com.seldetia.solrbrowser.control.paramresponder.IParamResponder {

	private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(AuthParamResponder.class);

	private AuthController authController;

	private IModelFacadeWrite modelFacade;

	@Override
	public boolean handleParamAction(String[] paramValues, FacesContext context) {
		// The parameter values and the faces context are not used; the parameter's presence alone
		// triggers authentication.
		authController.authenticate();
		// Passes the runtime class, so a subclass gets the prefix for its own class and therefore
		// its own setting.
		return getModelFacade().getConfiguration().getBooleanEntry(
			getPropertyPrefix(this.getClass()), PropertieEntry.AUTH_FILTER_TERMINATE);
	}

	protected String getParam(String paramKey) {
		return modelFacade.getParam(paramKey);
	}

	public IModelFacadeWrite getModelFacade() {
		return modelFacade;
	}

	public void setModelFacade(IModelFacadeWrite modelFacade) {
		this.modelFacade = modelFacade;
	}

	public AuthController getAuthController() {
		return authController;
	}

	public void setAuthController(AuthController authController) {
		this.authController = authController;
	}
}
