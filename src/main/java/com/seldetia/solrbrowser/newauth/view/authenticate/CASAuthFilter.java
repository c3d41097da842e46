/*
 * Decides for each request whether to send the browser to the CAS login page or pass it down the
 * filter chain. initInternal reads the init parameters and init requires a login URL. On the first
 * request that finds a "modelFacade" bean, doFilter may replace that URL from configuration and
 * never looks again. Requests with a session assertion, a ticket parameter or a JSF partial/ajax
 * header pass straight through. Otherwise a "c" token gets a one-time redirect marked in the
 * session, logout=true resets the per-user authenticator, and the authenticator's gateway state
 * chooses between redirect and pass-through.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.ACasAuthenticator;
import com.seldetia.solrbrowser.util.impl.SHIUrlUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.ToolbarBB;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jasig.cas.client.authentication.DefaultGatewayResolverImpl;
import org.jasig.cas.client.authentication.GatewayResolver;
import org.jasig.cas.client.util.AbstractCasFilter;
import org.jasig.cas.client.util.CommonUtils;
import org.jasig.cas.client.validation.Assertion;

public class CASAuthFilter extends AbstractCasFilter {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(CASAuthFilter.class);

	/**
	 * Base URL for every redirect; set from init parameters or a setter, and possibly replaced
	 * once from configuration in doFilter.
	 */
	private String casServerLoginUrl;
	/**
	 * Matched with endsWith against the request URI; defaults to "login.jsf" when init
	 * configuration is read, otherwise stays null unless set.
	 */
	private String loginPattern;
	private String logoutPattern;
	
	/**
	 * Name of the per-user authenticator bean looked up on every request.
	 */
	private String beanName = "casAuthenticator";

	private boolean renew = false;

	/**
	 * Used only by the token redirect; the main redirect takes its gateway flag from the
	 * authenticator instead.
	 */
	private boolean gateway = false;

	/**
	 * Session key that marks a pending token redirect; the class-name prefix keeps it apart from
	 * other session attributes.
	 */
	private static final String TOKEN_ATTRIBUTE = CASAuthFilter.class.getName() + ".isToken";
	
	/**
	 * Instance field shared by all requests through this filter; once true, configuration is never
	 * read again.
	 */
	private boolean isServerInit = false;

	/**
	 * Defaults to DefaultGatewayResolverImpl and is replaced by the class named in
	 * gatewayStorageClass, which needs a no-argument constructor.
	 */
	private GatewayResolver gatewayStorage = new DefaultGatewayResolverImpl();

	/**
	 * Initializes the component with the parameters.
	 * 
	 * @param filterConfig the configration for this component.
	 * 
	 * @throws ServletException if there is a problem configuring the component.
	 */
	@Override
	protected void initInternal(final FilterConfig filterConfig) throws ServletException {

		// When the base class ignores init configuration, every field keeps its default or setter
		// value.
		if (!isIgnoreInitConfiguration()) {
			super.initInternal(filterConfig);
			setCasServerLoginUrl(getPropertyFromInitParams(filterConfig, "casServerLoginUrl", null));
			LOGGER.trace("Loaded CasServerLoginUrl parameter: " + this.casServerLoginUrl);
			setRenew(parseBoolean(getPropertyFromInitParams(filterConfig, "renew", "false")));
			LOGGER.trace("Loaded renew parameter: " + this.renew);
			setGateway(parseBoolean(getPropertyFromInitParams(filterConfig, "gateway", "false")));
			LOGGER.trace("Loaded gateway parameter: " + this.gateway);
			setLoginPattern(getPropertyFromInitParams(filterConfig, "loginPattern", "login.jsf"));
			LOGGER.trace("Loaded loginUrl parameter: " + this.loginPattern);
			setLogoutPattern(getPropertyFromInitParams(filterConfig, "logoutPattern", "logout.jsf"));
			LOGGER
					.trace("Loaded logoutUrl parameter: " + this.logoutPattern);
			final String gatewayStorageClass = getPropertyFromInitParams(filterConfig, "gatewayStorageClass", null);

			if (gatewayStorageClass != null) {
				try {
					// A missing class, a failed construction or a class that is not a
					// GatewayResolver is logged and rethrown, so filter init fails.
					this.gatewayStorage = (GatewayResolver) Class.forName(gatewayStorageClass).newInstance();
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
					throw new ServletException(e);
				}
			}
		}
	}

	@Override
	public void init() {
		super.init();
		// Fails at startup when neither init parameters nor a setter supplied a login URL.
		CommonUtils.assertNotNull(this.casServerLoginUrl, "casServerLoginUrl cannot be null.");
	}

	public final void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse,
			final FilterChain filterChain) throws IOException, ServletException {

		final HttpServletRequest request = (HttpServletRequest) servletRequest;
		final HttpServletResponse response = (HttpServletResponse) servletResponse;

		// Recomputed per request, so the service URL follows the host name the client used.
		setServerName(SHIUrlUtil.getServerName(request));

		// set cas url by configuration
		if (!this.isServerInit) {
			// Retried on every request until the bean exists; an empty configured value keeps the
			// current URL but still ends the retries.
			ModelFacade mf = (ModelFacade) JSFUtil.findBean("modelFacade", request, response, true);
			if (mf != null) {
				final String value = mf.getConfiguration().getStringEntry("", PropertieEntry.CAS_SERVER_LOGIN_URL);
				if (!StringUtil.isNullOrEmpty(value)) {
					setCasServerLoginUrl(value);
				}
				this.isServerInit = true;
			}
			else {
				LOGGER.info("no modelfacade in casauthfilter");
			}

		}

		// The service URL sent to CAS is built without the c token, so the return from CAS does
		// not start the token branch again.
		final String serviceUrl = SHIUrlUtil.getUrlWithOutParam(constructServiceUrl(request, response), "c");

		LOGGER.debug("serviceURL: " + serviceUrl);

		// Does not create a session; with no session there is neither an assertion nor a token
		// marker.
		final HttpSession session = request.getSession(false);

		final Assertion assertion = session != null ? (Assertion) session.getAttribute(AbstractCasFilter.CONST_CAS_ASSERTION) : null;

		String absoluteUrl = SHIUrlUtil.getFullURL(request);

		String ticket = CommonUtils.safeGetParameter(request, getArtifactParameterName());

		ACasAuthenticator auth = (ACasAuthenticator) JSFUtil.findBean(this.beanName, request, response, true);
		// Without an authenticator bean the request is passed on with no CAS handling.
		if (auth == null) {
			// seems we are running only for config
			LOGGER.debug("no cas");
			filterChain.doFilter(request, response);
			return;
		}

		// only handle requests without assertion, without ticket and without a running ajax request
		if (assertion == null && !CommonUtils.isNotEmpty(ticket) && !"partial/ajax".equals(request.getHeader("Faces-Request"))) {

			// personalisation start
			String cToken = CommonUtils.safeGetParameter(request, "c");

			// The token redirect marker is kept in the user's session, so it applies per user.
			final boolean isToken = session != null && Boolean.TRUE.equals(session.getAttribute(TOKEN_ATTRIBUTE));
			// The token redirect runs at most once per marker: it needs a non-empty c, a user not
			// logged in, and no marker in the session.
			if (!StringUtil.isNullOrEmpty(cToken) && !auth.isLoggedIn() && !isToken) {
				// Encoded because it is appended by hand to the query string below; for example "a
				// b" becomes "a+b".
				cToken = URLEncoder.encode(cToken, "UTF-8");

				// crm url with without c=token,
				// i. e. we don't want to redirect into an auto redirect
				// loop
				absoluteUrl = SHIUrlUtil.getUrlWithOutParam(absoluteUrl, "c");

				String urlToRedirectTo = CommonUtils.constructRedirectUrl(this.casServerLoginUrl,
						getServiceParameterName(), serviceUrl, this.renew, this.gateway);

				// The gateway parameter is dropped, so CAS is not told to skip a login prompt for
				// the token redirect.
				urlToRedirectTo = SHIUrlUtil.getUrlWithOutParam(urlToRedirectTo, "gateway");

				// constructRedirectUrl always adds the service parameter, so the URL already has a
				// query and "&" is correct, e.g. ...login?service=...&c=a+b&auto=true.
				urlToRedirectTo += "&c=" + cToken + "&auto=true";

				LOGGER.debug("redirecting to(perso) \"" + urlToRedirectTo + "\"");

				// mark the token redirect to prevent a loop
				request.getSession(true).setAttribute(TOKEN_ATTRIBUTE, Boolean.TRUE);

				LOGGER.debug("redirect to cpm");
				response.sendRedirect(urlToRedirectTo);
				return;
			}

			// back from personalisation here
			if (isToken) {
				// isToken implies the session exists; the marker is cleared so only this returning
				// request skips the redirect.
				session.removeAttribute(TOKEN_ATTRIBUTE);
				filterChain.doFilter(request, response);
				return;
			}
			// personalisation end

			// redirect from a cas logout link
			String logoutparam = CommonUtils.safeGetParameter(request, "logout");
			// Marks the user logged out and already gatewayed; the check below then redirects only
			// on the login page.
			if (logoutparam != null && logoutparam.equals("true")) {

				LOGGER.debug("logout true");
				auth.setLoggedIn(false);
				auth.setWasGatewayed(true);
				auth.setGateway(false);

			}

			// The gateway setting comes from the per-user authenticator on each request.
			final boolean gateway = auth.getGateway();
			boolean wasGatewayed = auth.getWasGatewayed();

			// Redirects when no ticket is present, when the URI is not a logout URI, and when the
			// user was not yet gatewayed or is on the login page. Example: with wasGatewayed true,
			// /app/search.jsf passes through but /app/login.jsf redirects.
			if (!CommonUtils.isNotBlank(ticket) && (!wasGatewayed || request.getRequestURI().endsWith(this.loginPattern))
					&& !request.getRequestURI().endsWith(this.logoutPattern)) {
				LOGGER.debug("no ticket and no assertion found");
				// ticket is null!
				if (gateway) {
					// set a gateway marker to check later
					LOGGER.debug("setting gateway attribute in session");
					// Set before leaving, so if CAS returns without a ticket the next request is
					// not redirected again.
					auth.setWasGatewayed(true);
				}

				final String urlToRedirectTo = CommonUtils.constructRedirectUrl(this.casServerLoginUrl,
						getServiceParameterName(), serviceUrl, this.renew, gateway);

				// add referer
				ToolbarBB bb = (ToolbarBB) JSFUtil.findBean("toolbarBB", request, response, false);
				if (bb != null) {
					// Keeps the referring page in the toolbar bean before the browser leaves for
					// CAS.
					bb.setReferer(request.getHeader("referer"));
				}

				LOGGER.debug("redirecting to \"" + urlToRedirectTo + "\"");
				LOGGER.error("CAS: " + serviceUrl);
				LOGGER.debug("redirect to cpm");
				response.sendRedirect(urlToRedirectTo);
				return;
			}
			LOGGER.debug("ticket = " + ticket + "; wasGatewayed=" + String.valueOf(wasGatewayed));
			// Reached for already-gatewayed users on non-login pages and for any logout URI.
			filterChain.doFilter(request, response);
		}
		else {
			LOGGER.debug("ajax, ticket=" + ticket);
			filterChain.doFilter(request, response);
		}
	}

	public final void setRenew(final boolean renew) {
		this.renew = renew;
	}

	public final void setGateway(final boolean gateway) {
		this.gateway = gateway;
	}

	/**
	 * Can be called by doFilter after init, overriding the init parameter.
	 */
	public final void setCasServerLoginUrl(final String casServerLoginUrl) {
		this.casServerLoginUrl = casServerLoginUrl;
	}

	public final void setGatewayStorage(final GatewayResolver gatewayStorage) {
		this.gatewayStorage = gatewayStorage;
	}

	public String getLoginPattern() {
		return loginPattern;
	}

	public void setLoginPattern(String loginPattern) {
		this.loginPattern = loginPattern;
	}

	public void setLogoutPattern(String logoutPattern) {
		this.logoutPattern = logoutPattern;
	}

}
