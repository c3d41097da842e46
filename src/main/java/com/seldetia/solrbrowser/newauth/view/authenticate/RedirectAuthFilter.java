/*
 * Gates each request on the authentication controller's DISPLAY_SITE permission, building a
 * FacesContext for the bean lookups and removing it afterwards. Authorized requests to a
 * configured restricted servlet path must also hold every AuthAction listed for that path, or they
 * go to the no-access page. Unauthorized requests pass only when their path is in the exclude
 * list. Otherwise the session is invalidated and the client is sent to a licence-count, expiry or
 * no-access page chosen from the last auth messages.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.configuration.util.entry.ListConfigEntry;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageIssue;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;
import com.seldetia.solrbrowser.view.util.SHIViewException;

import java.io.IOException;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RedirectAuthFilter implements Filter {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(RedirectAuthFilter.class);

	/**
	 * Each page property goes with the default passed to config.getString; a value starting with
	 * "http" is redirected to as is, any other value is appended to the context path.
	 */
	private static final String PROPERTY_LICCOUNT_EXCEEDED_PAGE = "com.seldetia.solrbrowser.liccount_exceeded.page";
	private static final String PROPERTY_LICCOUNT_EXCEEDED_PAGE_DEFAULT = "/liccountExceeded.html";

	private static final String PROPERTY_LIC_EXPIRED_PAGE = "com.seldetia.solrbrowser.lic_expired.page";
	private static final String PROPERTY_LIC_EXPIRED_PAGE_DEFAULT = "/licExpired.html";

	private static final String PROPERTY_NO_ACCESS_PAGE = "com.seldetia.solrbrowser.noaccess.page";
	private static final String PROPERTY_NO_ACCESS_PAGE_DEFAULT = "/noAccess.html";

	private static final ListConfigEntry PROPERTY_REDIRECT_EXCLUDES = PropertieEntry.REDIRECT_AUTH_FILTER_EXCLUDES;

	/**
	 * Bean names resolved on every request; init sets them with fixed fallbacks.
	 */
	private String authControllerName;
	private String configName;

	public void destroy() {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {

		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		try {
			// Creates a FacesContext so beans can be looked up from a plain filter; the finally
			// block removes it on every exit, including exceptions.
			FacesContext context = JSFUtil.getFacesContext(httpRequest, httpResponse);
			IAuthController authController = (IAuthController) JSFUtil.findBeanWithException(this.authControllerName,
					context);
			IConfigurationServiceProvider config = (IConfigurationServiceProvider) JSFUtil.findBeanWithException(
					this.configName, context);

			if (authController == null) {
				LOGGER.error("did not get authController");
				httpResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "did not get authController");
				return;
			}

			// only if the site shall be displayed
			if (authController.authorize(AuthAction.DISPLAY_SITE)) {
				
				// Site with restricted access
				if (config.getListEntry("", PropertieEntry.REDIRECT_AUTH_FILTER_RESTRICTED_PATH).contains(httpRequest.getServletPath())) {
					
					// Builds the lookup key for the path's actions, e.g. "/admin/users.jsf" gives
					// "_admin_users.jsf".
					String requestedPage = httpRequest.getServletPath().replace("/", "_");
					
					List<String> requiredAuthActions = config.getListEntry
							("", PropertieEntry.REDIRECT_AUTH_FILTER_RESTRICTION, requestedPage);
					
					// A restricted path with no listed actions is denied.
					boolean allowed = !requiredAuthActions.isEmpty();
					
					// Every listed action must be authorized. An unknown action name is logged and
					// denies access, as does a path with no actions configured.
					for (String sAuthAction : requiredAuthActions) {
						try {
							AuthAction authAction = AuthAction.valueOf(sAuthAction);
							if (!authController.authorize(authAction)) {
								allowed = false;
							}
						}
						catch (IllegalArgumentException e) {
							allowed = false;
							LOGGER.error("Malformed AuthAction configured for RedirectAuthFilter. Please check the property '" 
									+ PropertieEntry.REDIRECT_AUTH_FILTER_RESTRICTION.getKey() + "'");
						}
					}

					if (!allowed) {
						String redirectPage = config.getString(PROPERTY_NO_ACCESS_PAGE, PROPERTY_NO_ACCESS_PAGE_DEFAULT);
						// Check for endless-loop redirection
						if (httpRequest.getServletPath() != null && httpRequest.getServletPath().endsWith(redirectPage)) {
							chain.doFilter(request, response);
							return;
						}
						// Handle Redirection
						if (redirectPage.startsWith("http")) {
							httpResponse.sendRedirect(redirectPage);
							return;
						}
						else {
							httpResponse.sendRedirect(httpRequest.getContextPath() + redirectPage);
							return;
						}

					}
					else {
						chain.doFilter(request, response);
						return;
					}

				}
				else {
					LOGGER.info("no redirection");
					chain.doFilter(request, response);
					return;
				}

			}

			LOGGER.info("redirecting due to insufficient rights");

			if (config == null) {
				httpResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED, "authentication failed");
				return;
			}

			// Excluded paths are served before the session is invalidated, so the session survives
			// them.
			if (config.getListEntry("", PROPERTY_REDIRECT_EXCLUDES).contains(httpRequest.getServletPath())) {
				chain.doFilter(httpRequest, httpResponse);
				return;
			}

			String redirectPage;
			// nextMessage returning -1 means no such message; licence-count exhaustion wins over
			// user expiry when both are present.
			if (authController.getLastAuthMessages().nextMessage(AuthMessageIssue.LICCOUNT_EXCEEDED, 0) > -1) {
				redirectPage = config.getString(PROPERTY_LICCOUNT_EXCEEDED_PAGE, PROPERTY_LICCOUNT_EXCEEDED_PAGE_DEFAULT);
			}
			else if (authController.getLastAuthMessages().nextMessage(AuthMessageIssue.USER_EXPIRED, 0) > -1) {
				redirectPage = config.getString(PROPERTY_LIC_EXPIRED_PAGE, PROPERTY_LIC_EXPIRED_PAGE_DEFAULT);
			}
			else {
				redirectPage = config.getString(PROPERTY_NO_ACCESS_PAGE, PROPERTY_NO_ACCESS_PAGE_DEFAULT);
			}

			/* authentication failed => invalidate session */

			HttpSession session = httpRequest.getSession(false);
			// Invalidated before the loop check, so even a request for the error page itself loses
			// its session.
			if (session != null) {
				session.invalidate();
			}

			// Check for endless-loop redirection
			if (httpRequest.getServletPath() != null && httpRequest.getServletPath().endsWith(redirectPage)) {
				chain.doFilter(request, response);
				return;
			}

			// Handle Redirection
			if (redirectPage.startsWith("http")) {
				httpResponse.sendRedirect(redirectPage);
				return;
			}
			else {
				httpResponse.sendRedirect(httpRequest.getContextPath() + redirectPage);
				return;
			}

		}
		catch (SHIViewException e) {
			// Failed bean lookups become a ServletException; the finally block still removes the
			// FacesContext.
			throw new ServletException("cannot get authController and/or config", e);
		}
		finally {
			JSFUtil.removeFacesContext();
		}
	}

	/**
	 * An empty or missing init parameter falls back to the fixed bean name.
	 */
	public void init(FilterConfig config) throws ServletException {
		// override default
		this.authControllerName = config.getInitParameter("authControllerName");
		if (StringUtil.isNullOrEmpty(this.authControllerName)) {
			// fallback
			this.authControllerName = "authenticationController";
		}

		this.configName = config.getInitParameter("configName");
		if (StringUtil.isNullOrEmpty(this.configName)) {
			this.configName = "configurationService";
		}

	}

}
