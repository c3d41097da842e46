/*
 * On a user-triggered logout, redirects the browser through JSF unless the request parameter
 * redirectOnLogout is false. The target comes from redirectOnLogoutTo when isLocalPath accepts it,
 * otherwise from configuration with "/logout.html" as default. Either way it is prefixed with the
 * context path. setConfig and setParamRead must be called before onLogout.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.model.IParamRead;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILogoutHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.IOException;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

public class RedirectLogoutHandler implements ILogoutHandler {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(RedirectLogoutHandler.class);

	private static final String REDIRECT_PAGE_KEY = "com.seldetia.solrbrowser.auth.REDIRECT_PAGE";
	private static final String DEFAULT_REDIRECT_PAGE = "/logout.html";

	private IConfigurationServiceProvider config = null;
	private IParamRead paramRead = null;

	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}

	public void setParamRead(IParamRead paramRead) {
		this.paramRead = paramRead;
	}

	@Override
	public void onLogout(User loggedOutUser, LogoutReason reason) {
		if (!LogoutReason.USER_TRIGGERED.equals(reason)) {
			return;
		}

		// A missing parameter counts as true, so redirecting is the default.
		if (!StringUtil.getBoolean(this.paramRead.getParam("redirectOnLogout"), true)) {
			return;
		}

		String redirectPage = this.paramRead.getParam("redirectOnLogoutTo");
		// An empty or non-local parameter value falls back to the configured page.
		if (StringUtil.isNullOrEmpty(redirectPage) || !isLocalPath(redirectPage)) {
			redirectPage = this.config.getString(REDIRECT_PAGE_KEY, DEFAULT_REDIRECT_PAGE);
		}

		FacesContext facesContext = FacesContext.getCurrentInstance();
		if (facesContext == null) {
			LOGGER.error("no faces context");
			return;
		}

		ExternalContext ec = facesContext.getExternalContext();
		try {
			LOGGER.info("redirecting to " + ec.getRequestContextPath() + redirectPage);
			ec.redirect(ec.getRequestContextPath() + redirectPage);
		}
		catch (IOException e) {
			// A failed redirect is only logged; the logout itself still completes.
			LOGGER.error("error redirecting to " + ec.getRequestContextPath() + redirectPage, e);
		}
	}

	private static boolean isLocalPath(String page) {
		for (int i = 0; i < page.length(); i++) {
			if (page.charAt(i) < 0x20 || page.charAt(i) == 0x7f) {
				return false;
			}
		}
		String target = page.trim();
		if (target.startsWith("//") || target.startsWith("/\\") || target.startsWith("\\")) {
			return false;
		}
		int colon = target.indexOf(':');
		int slash = target.indexOf('/');
		return colon < 0 || (slash >= 0 && slash < colon);
	}

}
