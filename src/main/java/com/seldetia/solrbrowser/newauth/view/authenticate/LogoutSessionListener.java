/*
 * Logs each session's creation. When a session is destroyed, it finds the authentication
 * controller stored as a session attribute and logs it out with reason SESSION_DESTROY and the
 * session's last access time. The attribute name comes from the context init parameter
 * PARAM_AUTHCONTROLLER_NAME and falls back to "authenticationController".
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutInfo;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class LogoutSessionListener implements HttpSessionListener {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(LogoutSessionListener.class);

	public void sessionCreated(HttpSessionEvent event) {
		LOGGER.debug("session created: " + event.getSession().getId());
	}

	public void sessionDestroyed(HttpSessionEvent event) {
		HttpSession session = event.getSession();

		LOGGER.debug("session destroyed: " + session.getId());

		String authControllerName = getAuthControllerName(session);

		Object authController = session.getAttribute(authControllerName);

		// The instanceof test also rejects null; a missing attribute or one of another type is
		// only logged.
		if (authController == null || !(authController instanceof IAuthController)) {
			LOGGER.debug("no authController");
			return;
		}

		((IAuthController) authController).logout(new LogoutInfo(LogoutReason.SESSION_DESTROY, session
				.getLastAccessedTime()));
	}

	private String getAuthControllerName(HttpSession session) {
		String authControllerName = session.getServletContext().getInitParameter("PARAM_AUTHCONTROLLER_NAME");
		// Null and empty init values both fall back to the default name.
		if (StringUtil.isNullOrEmpty(authControllerName)) {
			authControllerName = "authenticationController";
		}
		return authControllerName;
	}

}
