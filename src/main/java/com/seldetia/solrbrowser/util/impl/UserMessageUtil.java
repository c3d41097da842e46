/*
 * Converts the application's user messages into JSF FacesMessages and queues them on a
 * FacesContext under one client id.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

public final class UserMessageUtil {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(UserMessageUtil.class);

	private UserMessageUtil() {
		// don't allow instances
	}

	/**
	 * A null or empty list returns before the context is checked, so only a non-empty list with no
	 * context is logged as an error.
	 */
	public static void generateFacesMessages(UserMessageList<? extends UserMessage> messages, String clientId, FacesContext facesContext) {
		if ((messages == null) || (messages.size() < 1)) {
			return;
		}

		if (facesContext == null) {
			LOGGER.error("no facesContext");
			return;
		}

		for (UserMessage message : messages) {
			// Each message is added in list order. A null entry passes null to addMessage.
			facesContext.addMessage(clientId, getFacesMessage(message));
		}
	}

	public static FacesMessage getFacesMessage(UserMessage message) {
		if (message == null) {
			return null;
		}

		FacesMessage.Severity jsfSev;
		// generate the facesMessage
		switch (message.getSeverity()) {
			case ERROR:
				jsfSev = FacesMessage.SEVERITY_ERROR;
				break;
			case WARN:
				jsfSev = FacesMessage.SEVERITY_WARN;
				break;
			default:
				jsfSev = FacesMessage.SEVERITY_INFO;
				break;
		}
		// The text goes into the summary only. The detail stays null.
		FacesMessage jsfMessage = new FacesMessage(jsfSev, message.getMessage(), null);
		return jsfMessage;
	}

}
