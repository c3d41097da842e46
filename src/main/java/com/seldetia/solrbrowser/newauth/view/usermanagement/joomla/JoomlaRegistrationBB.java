/*
 * Backing bean for a registration and profile form. It hands all user data work to a
 * JoomlaUserDataController that is injected through setUserDataController. The register and update
 * actions copy the controller's parameters from the request, pass them on, and keep the returned
 * StatusInfo; two flags then tell the view whether to show the form again or a message.
 * preRenderView handles mail confirmation links. The profile getters read straight through the
 * controller, so the controller must be set before they run.
 */
package com.seldetia.solrbrowser.newauth.view.usermanagement.joomla;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.Configurable;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.newauth.control.usermanagement.joomla.impl.JoomlaUserDataController;
import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.StatusInfo;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

public class JoomlaRegistrationBB extends Configurable {
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(JoomlaRegistrationBB.class);

	/**
	 * True after a failed register or update, so the view shows the form again with the error.
	 */
	private boolean isShowRegistration;
	/**
	 * Tells the view to show the result held in lastStatusInfo.
	 */
	private boolean isShowMessage;
	private StatusInfo lastStatusInfo;
	private JoomlaUserDataController userDataController;
	
	private static final String PARAM_CONFIRM_MAIL = "confirmMail";
	private static final String PARAM_CONFIRM_CODE = "confirmCode";

	public JoomlaRegistrationBB() {
		isShowRegistration = false;
		isShowMessage = false;
		lastStatusInfo = null;
		userDataController = null;
	}
	
	public void hideAll() {
		setIsShowRegistration(false);
		setIsShowMessage(false);
		setLastStatusInfo(null);
	}

	public void registerUser() {
		writeUser(false);
	}

	public void updateUser() {
		writeUser(true);
	}
	
	public void sendPasswordMail() {
		setLastStatusInfo(getUserDataController().sendPasswordMail());
	}
	
	/**
	 * Shared by registerUser (exists false) and updateUser (exists true).
	 */
	private void writeUser(boolean exists) {
		// Every parameter name the controller asks for is read from the current HTTP request. A
		// name absent from the request maps to null in params.
		List<String> paramNames = getUserDataController().getUserRegisterParams(true, true);
		Map<String, String> params = new HashMap<String, String>();
		for (String param : paramNames) {
			params.put(param, JSFUtil.getRequest().getParameter(param));
		}
		StatusInfo statusInfo = null;
		if (exists) {
			statusInfo = getUserDataController().updateUser(params);			
		} else {
			statusInfo = getUserDataController().registerUser(params);
		}

		// On success the form is hidden and the message is shown. On error only the form flag is
		// set, so isShowMessage keeps whatever value it had before.
		if (!statusInfo.isError()) {
			setIsShowRegistration(false);
			setIsShowMessage(true);
		} else {
			setIsShowRegistration(true);
		}
		setLastStatusInfo(statusInfo);
	}
	
	public boolean getIsShowRegistration() {
		return isShowRegistration;
	}
	protected void setIsShowRegistration(boolean isShowForm) {
		this.isShowRegistration = isShowForm;
	}
	
	public StatusInfo getLastStatusInfo() {
		return lastStatusInfo;
	}
	protected void setLastStatusInfo(StatusInfo lastStatusInfo) {
		this.lastStatusInfo = lastStatusInfo;
	}
	
	public void resetStatusInfo() {
		setLastStatusInfo(null);
		setIsShowMessage(false);
	}
	
	public boolean getIsShowMessage() {
		return isShowMessage;
	}
	protected void setIsShowMessage(boolean isShowMessage) {
		this.isShowMessage = isShowMessage;
	}
	
	protected JoomlaUserDataController getUserDataController() {
		return this.userDataController;
	}
	public void setUserDataController(JoomlaUserDataController controller) {
		this.userDataController = controller;
	}
	
	/**
	 * Runs before the view renders. It returns without any change when no controller is set or
	 * when the confirmMail parameter is null or empty. Otherwise it clears the view state and
	 * shows the confirmation result as a message; a redirect can follow only on success.
	 */
	public void preRenderView() {
		if (userDataController == null) {
			LOGGER.error("onParams: no paramRead");
			return;
		}

		String mailConfirm = userDataController.getParam(PARAM_CONFIRM_MAIL);
		if (StringUtil.isNullOrEmpty(mailConfirm)) {
			return;
		}
		String confirmCode = userDataController.getParam(PARAM_CONFIRM_CODE);
		
		hideAll();
		StatusInfo statusInfo = getUserDataController().checkMailConfirm(mailConfirm, confirmCode); 
		this.setLastStatusInfo(statusInfo);
		this.setIsShowMessage(true);
		if (statusInfo.isError()) {
			return;
		}
		
		// The redirect happens only when the configured forward page is non-empty. Otherwise the
		// success message renders on the current page.
		String forwardPage = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_CONFIRMATION_FORWARD_PAGE);
		if (!StringUtil.isNullOrEmpty(forwardPage)) {
			JSFUtil.redirect(FacesContext.getCurrentInstance(), forwardPage);
		}
		
	}
	
	public String getDisplayName() {
		return userDataController.getDisplayName();
	}

	public String getLoginName() {
		return userDataController.getLoginName();
	}

	public String getCompany() {
		return userDataController.getCompany();
	}
	
	public String getCustomerId() {
		return userDataController.getCustomerId();
	}

	public String getEmail() {
		return userDataController.getEmail();
	}
	
	/**
	 * A controller exception does not propagate. Its status info becomes the last status, and the
	 * method answers false.
	 */
	public boolean isShowChangePassword() {
		boolean isShow = false;
		try {
			isShow = userDataController.isShowChangePassword();
		} catch (JoomlaUserDataController.UserDataControllerException e) {
			lastStatusInfo = e.statusInfo;
		}
		return isShow;
	}
	
	/**
	 * A non-empty header from the last status overrides the controller's default header. A null
	 * status or an empty header keeps the default.
	 */
	public String getHeaderMessage() {
		String headerMessage = getUserDataController().getDefaultHeaderMessage();
		if (this.lastStatusInfo != null && !StringUtil.isNullOrEmpty(lastStatusInfo.getHeader())) {
			headerMessage = lastStatusInfo.getHeader();
		}
		return headerMessage;
	}
}
