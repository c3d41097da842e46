/*
 * Sends a password mail for the username taken from the current request and turns the controller's
 * returned messages into JSF faces messages. The controller must be injected through
 * setPasswordMailController before sendPasswordMail runs.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import com.seldetia.solrbrowser.newauth.control.authenticate.IPasswordMailController;
import com.seldetia.solrbrowser.util.impl.UserMessage;
import com.seldetia.solrbrowser.util.impl.UserMessageList;
import com.seldetia.solrbrowser.util.impl.UserMessageUtil;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

public class PasswordBean {
	
	private IPasswordMailController pwmc = null;

	public void sendPasswordMail() {
		// Read as a raw request parameter; when it is absent, null is passed on to the controller.
		String username = ((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest()).getParameter("username");
		
		UserMessageList<UserMessage> userMessages = pwmc.sendPasswordMail(username);
		UserMessageUtil.generateFacesMessages(userMessages, null, FacesContext.getCurrentInstance());
	}
	
	public void setPasswordMailController(IPasswordMailController pwmc) {
		this.pwmc = pwmc;
	}
	
}
