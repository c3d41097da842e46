/*
 * Authenticates a user against a CAS server using the ticket parameter of the current JSF request.
 * authenticate reads the ticket through getToken. validateTicket then checks it with the validator
 * type chosen by authType, against the server URL read from the model facade's configuration under
 * the property prefix. On success, a subclass hook turns the assertion into a User. The model
 * facade must be set before a ticket is validated, and instance flags keep login and gateway state
 * across calls.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthInfoFactory;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthenticator;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILogoutHandler;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.AuthInfoType;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.jasig.cas.client.validation.Assertion;
import org.jasig.cas.client.validation.Cas10TicketValidator;
import org.jasig.cas.client.validation.Cas20ProxyTicketValidator;
import org.jasig.cas.client.validation.Cas20ServiceTicketValidator;
import org.jasig.cas.client.validation.Saml11TicketValidator;
import org.jasig.cas.client.validation.TicketValidationException;
import org.jasig.cas.client.validation.TicketValidator;

public abstract class ACasAuthenticator implements IAuthenticator, ILogoutHandler {
	private final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ACasAuthenticator.class);
	private static final String PROPERTY_PREFIX = "com.seldetia.solrbrowser.auth.cas";
	private static final String PROPERTY_CAS_URL = ".cas.url";
	private String propertyPrefix;

	private IModelFacadeRead modelFacade;
	private boolean init = false;

	/**
	 * Starts true, is cleared by the first authenticate call, and is set true again after each
	 * successful ticket validation; it can also be read and written through getGateway and
	 * setGateway.
	 */
	private boolean gateway = true;

	private boolean wasGatewayed = false;

	/**
	 * Set to true inside this class only on successful validation; apart from setLoggedIn, nothing
	 * here resets it.
	 */
	private boolean loggedIn = false;

	/**
	 * Selects which validator class getValidator builds; SAML11 unless setAuthType names another
	 * constant.
	 */
	private TicketValidatorTypes authType = TicketValidatorTypes.SAML11;

	public boolean getGateway() {
		return this.gateway;
	}

	public boolean isLoggedIn() {
		return this.loggedIn;
	}

	public void setLoggedIn(boolean b) {
		this.loggedIn = b;
	}

	public void setAuthType(String type) {
		// The name must match a constant exactly (SAML11, CAS, CASSERV or CASPROX); valueOf throws
		// IllegalArgumentException for any other name and NullPointerException for null, leaving
		// authType unchanged.
		TicketValidatorTypes match = TicketValidatorTypes.valueOf(type);
		if (match != null) {
			this.authType = match;
		}
	}

	public String getPropertyPrefix() {
		// Falls back to the default prefix whenever the field is null or empty, and stores it so
		// later calls return the same value.
		if (StringUtil.isNullOrEmpty(this.propertyPrefix, true)) {
			this.setPropertyPrefix(PROPERTY_PREFIX);
		}
		return this.propertyPrefix;
	}

	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	public IModelFacadeRead getModelFacade() {
		return this.modelFacade;
	}

	public void setModelFacade(IModelFacadeRead modelFacade) {
		this.modelFacade = modelFacade;
	}

	@Override
	public User authenticate(final AuthMessageList messages) {
		// Only the first call on this instance clears gateway; later calls leave it as the last
		// successful login set it.
		if (!this.init) {
			LOGGER.debug("init!");
			this.init = true;
			this.gateway = false;
		}
		String token = this.getToken();
		User ret = null;
		// Without a ticket parameter, or with an empty one, no server call is made and null is
		// returned.
		if (!StringUtil.isNullOrEmpty(token, true)) {
			LOGGER.debug("validate ticket against '" + this.getCasServerUrl() + "'");
			Assertion asserts = this.validateTicket(token);
			if (asserts != null) {
				LOGGER.debug("--------------------->logged in!<-----------------------");
				this.gateway = true;
				this.setLoggedIn(true);
				// The abstract hook turns the CAS assertion into a User; the helper below can
				// build one from an id, a name and auth-info details.
				ret = this.createUserWithAuthInfo(asserts, token);
			} else {
				LOGGER.debug("<----------no login-------------->");
			}
		}
		return ret;
	}

	protected String getToken() {
		FacesContext ctx = FacesContext.getCurrentInstance();
		String ticket = null;
		if (ctx != null) {
			// Reads the ticket request parameter; with no current FacesContext the result is null.
			ticket = ctx.getExternalContext().getRequestParameterMap().get("ticket");
			LOGGER.debug("ticket present = " + (ticket != null));
		}
		return ticket;
	}

	/**
	 * @return the configuration
	 */
	protected IConfigurationServiceProvider getConfiguration() {
		if (this.getModelFacade() != null) {
			return this.getModelFacade().getConfiguration();
		}
		return null;
	}

	protected String getCasServerUrl() {
		// With the default prefix the key is "com.seldetia.solrbrowser.auth.cas.cas.url", since
		// PROPERTY_CAS_URL begins with a dot.
		return this.getConfiguration().getString(this.getPropertyPrefix() + PROPERTY_CAS_URL);
	}

	public final Assertion validateTicket(final String ticket) {
		String target = this.getCasServerUrl();
		FacesContext ctx = FacesContext.getCurrentInstance();

		// Needs a current FacesContext; unlike getToken, this method does not check for one.
		HttpServletRequest origRequest = (HttpServletRequest) ctx.getExternalContext().getRequest();

		Assertion asserts = null;

		TicketValidator validator = TicketValidatorTypes.getValidator(target, this.authType);
		if (validator != null) {
			try {
				// The service URL given to CAS is the current request URL, which per the servlet
				// API has no query string; a validation failure is logged and yields null, so
				// authenticate reports no login.
				asserts = validator.validate(ticket, origRequest.getRequestURL().toString());
			} catch (TicketValidationException e) {
				LOGGER.error("validation error", e);
			}
		}

		return asserts;
	}

	protected abstract User createUserWithAuthInfo(Assertion asserts, String token);

	protected User createUserWithAuthInfo(final String userId, final String userName, final Map<AuthInfoType, Map<String, Object>> details) {
		// Wraps the id, name and configuration in a UserImpl, then lets AuthInfoFactory apply the
		// per-type detail maps to it.
		return AuthInfoFactory.apply(new UserImpl(userId, userName, this.getConfiguration()), details);
	}

	private static enum TicketValidatorTypes {
		SAML11, CAS, CASSERV, CASPROX;
		/**
		 * Builds a fresh validator for the given server URL on each call; the four cases cover
		 * every constant.
		 */
		static TicketValidator getValidator(final String target, final TicketValidatorTypes type) {
			switch (type) {
			case SAML11:
				return new Saml11TicketValidator(target);
			case CAS:
				return new Cas10TicketValidator(target);
			case CASSERV:
				return new Cas20ServiceTicketValidator(target);
			case CASPROX:
				return new Cas20ProxyTicketValidator(target);
			}
			return null;
		}
	}

	public void setGateway(boolean gateway) {
		this.gateway = gateway;
	}

	/**
	 * @return the wasGatewayed
	 */
	public boolean getWasGatewayed() {
		return this.wasGatewayed;
	}

	/**
	 * @param wasGatewayed
	 *            the wasGatewayed to set
	 */
	public void setWasGatewayed(boolean wasGatewayed) {
		this.wasGatewayed = wasGatewayed;
	}

}
