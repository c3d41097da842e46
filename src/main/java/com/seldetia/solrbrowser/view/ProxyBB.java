/*
 * Backing bean for a proxy settings dialog. All proxy data and the validity check go through the
 * injected IProxyController, which must be set before any proxy getter, setter or
 * validateAndSaveProxy is called. validateAndSaveProxy stores the controller's boolean result and
 * records the matching message key twice: as lastErrorCode and in the JSF flash.
 * resetDialogsAfterValid hides the dialog and empties both. The rendered flag only controls
 * whether the dialog is visible.
 */
package com.seldetia.solrbrowser.view;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.IProxyController;

import javax.faces.context.FacesContext;

/**
 * ProxyBB checks that proxy entries are correct.
 * 
 */
public class ProxyBB {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ProxyBB.class);

	/**
	 * Flash key under which setMessageKey stores the current message key and getMessageKey reads
	 * it back.
	 */
	private static final String messageKey = "message";
	/**
	 * Each of these two keys is used both as the flash message key and as lastErrorCode, chosen by
	 * the validation result.
	 */
	public static final String noValidProxySettings = "com.seldetia.proxy.WRONG_PROXY_SETTINGS";
	public static final String validProxySettings = "com.seldetia.proxy.VALID_PROXY_SETTINGS";

	private String lastErrorCode = null;
	private IConfigurationServiceProvider configuration;
	private IProxyController proxyController;

	/**
	 * This value is never null: it starts false, and setProxyValid stores only Boolean.valueOf
	 * results, so unboxing in isProxyValid cannot fail.
	 */
	private Boolean isProxyValid = Boolean.valueOf(false);
	private boolean isProxyRendered = false;

	public void validateAndSaveProxy() {
		// The result is stored first so that the branch below reads it back through isProxyValid.
		setProxyValid(this.proxyController.validateProxySettings());
		if (isProxyValid()) {
			setMessageKey(validProxySettings);
			setLastErrorCode(validProxySettings);
		} else {
			setMessageKey(noValidProxySettings);
			setLastErrorCode(noValidProxySettings);
		}
	}

	public boolean isProxyValid() {
		return this.isProxyValid.booleanValue();
	}

	public void setProxyValid(boolean isProxyValid) {
		this.isProxyValid = Boolean.valueOf(isProxyValid);
	}

	public boolean isProxyRendered() {
		return this.isProxyRendered;
	}

	public void setProxyRendered(boolean isProxyRendered) {
		this.isProxyRendered = isProxyRendered;
	}

	public void enableProxyDialog() {
		setProxyRendered(true);
	}

	public void disableProxyDialog() {
		setProxyRendered(false);
	}

	/**
	 * Both values are emptied rather than nulled, so getLastErrorCode returns "" after this call.
	 */
	public void resetDialogsAfterValid() {
		setProxyRendered(false);
		setLastErrorCode("");
		setMessageKey("");
	}

	public String getLastErrorCode() {
		return this.lastErrorCode;
	}

	public void setLastErrorCode(String lastErrorCode) {
		this.lastErrorCode = lastErrorCode;
	}

	public String getMessageKey() {
		// Returns null when no message key was put in this request or kept from the previous one.
		return (String) FacesContext.getCurrentInstance().getExternalContext().getFlash().get(messageKey);
	}

	protected void setMessageKey(String key) {
		// putNow makes the key visible within the current request.
		FacesContext.getCurrentInstance().getExternalContext().getFlash().putNow(messageKey, key);
		// keep carries the entry into the next request as well, so the message still appears after
		// a redirect.
		FacesContext.getCurrentInstance().getExternalContext().getFlash().keep(messageKey);
	}

	public String getProxyServer() {
		// The server and port are not held in this bean; every read and write goes straight to the
		// controller.
		return this.proxyController.getProxyServer();
	}

	public void setProxyServer(String proxyServer) {
		this.proxyController.setProxyServer(proxyServer);
	}

	public String getProxyPort() {
		return this.proxyController.getProxyPort();
	}

	public void setProxyPort(String proxyPort) {
		this.proxyController.setProxyPort(proxyPort);
	}

	public IConfigurationServiceProvider getConfiguration() {
		return this.configuration;
	}

	public void setConfiguration(IConfigurationServiceProvider configuration) {
		this.configuration = configuration;
	}

	public IProxyController getProxyController() {
		return proxyController;
	}

	public void setProxyController(IProxyController proxyController) {
		this.proxyController = proxyController;
	}
}
