package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthorizer;
import com.seldetia.solrbrowser.newauth.control.period.IPeriod;
import com.seldetia.solrbrowser.newauth.control.period.IPeriodController;
import com.seldetia.solrbrowser.newauth.model.authenticate.Authorization;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.document.SHIDocument;

/**
 * Grants or withholds actions depending on the period that is currently active for the user.
 */
public class PeriodAuthorizer implements IAuthorizer {
	/** Every property of this authorizer starts with the prefix configured here */
	private final static String PROPERTY_PREFIX = "com.seldetia.solrbrowser.auth.authorizer.period.";
	
	/** Postfix of the property that defines per period how to handle the actions */
	private final static String PROPERTY_POSTFIX_HANDLEACTIONS = ".HANDLE_ACTIONS";
	
	/** Provides the currently active period */
	private IPeriodController periodController = null;
	
	private ModelFacade modelFacade = null;

	public void setModelFacade(ModelFacade modelFacade) {
		this.modelFacade = modelFacade;
	}
	
	/**
	 * This is a true setter to insert the {@link IPeriodController} to get the
	 * current active period.
	 * 
	 * @param periodController The PeriodController to get the current
	 *        {@link IPeriod}
	 */
	public void setPeriodController(IPeriodController periodController) {
		this.periodController = periodController;
	}
	
	@Override
	public Authorization authorize(User user, AuthAction action) {
		return authorize(user, action.name());
	}

	@Override
	public Authorization authorize(User user, DocAuthAction action, SHIDocument doc) {
		return authorize(user, action.name());
	}
	
	private Authorization authorize(User user, String actionName) {
		// Without a current period this authorizer abstains with UNDEFINED.
		IPeriod currentPeriod = periodController.getCurrentPeriod(user);
		if (currentPeriod == null)
			return Authorization.UNDEFINED;
		String periodName = currentPeriod.getName();
		// The property key embeds the period name, e.g.
		// "com.seldetia.solrbrowser.auth.authorizer.period.<name>.HANDLE_ACTIONS", so each period
		// configures its own action handling.
		HandleAction handleAction = HandleAction.getHandleAction(actionName, modelFacade.getConfiguration(), PROPERTY_PREFIX + periodName + PROPERTY_POSTFIX_HANDLEACTIONS);

		return handleAction.getAuthorization(true);
	}
}
