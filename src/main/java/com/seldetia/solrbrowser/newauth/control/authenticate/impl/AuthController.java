/*
 * Keeps the current user of a controller instance and answers what that user may do. authenticate
 * logs out any current user and tries the configured authenticators in order. It then runs login
 * handlers, checks validators, informs the session's login listener, and tracks and stores the
 * result; setUser replaces a missing user with the default authenticator's user. The authorize
 * variants ask the authorizers in order, let the first decisive answer win and deny by default.
 * logout records session time, drops the user unless configured to keep it, and notifies the
 * logout handlers.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.control.document.IDocumentControllerV2;
import com.seldetia.solrbrowser.control.paramresponder.IParamResponder;
import com.seldetia.solrbrowser.control.usertracker.impl.SHIUserTracker;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthValidator;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthenticator;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthorizer;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILoginHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILoginListener;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILogoutHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.LoginDeniedReason;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutInfo;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator.DefaultAuthenticator;
import com.seldetia.solrbrowser.newauth.control.usermanagement.UserDataController;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageIssue;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.Authorization;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.DateAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.ReadOnlyAuthInfoMap;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;
import com.seldetia.solrbrowser.newauth.model.document.SHIDocument;
import com.seldetia.solrbrowser.newauth.model.document.impl.SHIDocumentImpl;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;

/**
 * Complex controller checks that you're allowed to do what you're trying to do based on rules defined by the authorizors
 * 
 */
public class AuthController extends Controller implements IAuthController, IParamResponder {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(AuthController.class);

	/**
	 * Prefix for this controller's configuration entries, e.g.
	 * "com.seldetia.solrbrowser.newauth.control.authenticate.impl.AuthController.".
	 */
	private static final String PROPERTY_PREFIX = AuthController.class.getName() + ".";

	/**
	 * Tried in list order by authenticate; the first one that returns a user wins and the rest are
	 * skipped.
	 */
	private List<IAuthenticator> authenticators = null;

	private List<IAuthValidator> validators = null;

	/**
	 * Asked in list order; the first answer other than UNDEFINED decides, and the field is
	 * protected so subclasses can read it.
	 */
	protected List<IAuthorizer> authorizers = null;

	private IAuthenticator defaultAuthenticator = null;

	/**
	 * Unlike the other lists, init leaves this null when unset, so authenticate and
	 * getLoginHandlers may see null.
	 */
	private List<ILoginHandler> loginHandlers = null;

	private List<ILogoutHandler> logoutHandlers = null;

	private String loginListenerName = null;

	/**
	 * Shared across calls: authenticate clears it at its start, authenticators and validators
	 * append to it, and callers read it afterwards through getLastAuthMessages.
	 */
	private AuthMessageList lastAuthMessages = new AuthMessageList();

	/**
	 * Once setUser has run, this holds either the authenticated user or the default
	 * authenticator's user; logout and authenticate read it.
	 */
	private User user = null;

	private SHIUserTracker userTracker;

	private IDocumentControllerV2 docController = null;

	@PostConstruct
	public void init() {
		LOGGER.debug("init");
		// Null lists become empty so the loops in authenticate, validate and authorize need no
		// null checks.
		if (this.authenticators == null) {
			this.authenticators = Collections.emptyList();
		}
		if (this.validators == null) {
			this.validators = Collections.emptyList();
		}
		if (this.authorizers == null) {
			this.authorizers = Collections.emptyList();
		}
		if (this.logoutHandlers == null) {
			this.logoutHandlers = Collections.emptyList();
		}
		// Without a model facade or configuration, the controller authenticates at once; otherwise
		// the AUTH_AUTHENTICATE_ON_INIT flag chooses between authenticating and installing the
		// default user.
		if (this.getModelFacade() != null && this.getModelFacade().getConfiguration() != null) {
			if (this.getModelFacade().getConfiguration().getBooleanEntry(PROPERTY_PREFIX, PropertieEntry.AUTH_AUTHENTICATE_ON_INIT)) {
				this.authenticate();
			} else {
				this.setUser(null);
			}
		} else {
			this.authenticate();
		}
	}

	public void setAuthenticators(List<IAuthenticator> authenticators) {
		this.authenticators = authenticators;
	}

	public void setDefaultAuthenticator(IAuthenticator authenticator) {
		this.defaultAuthenticator = authenticator;
	}

	protected IAuthenticator getDefaultAuthenticator() {
		if (this.defaultAuthenticator == null) {
			this.defaultAuthenticator = new DefaultAuthenticator();
		}
		return this.defaultAuthenticator;
	}

	public void setValidators(List<IAuthValidator> validators) {
		this.validators = validators;
	}

	public void setAuthorizers(List<IAuthorizer> authorizors) {
		this.authorizers = authorizors;
	}

	public void setLogoutHandlers(List<ILogoutHandler> logoutHandlers) {
		this.logoutHandlers = logoutHandlers;
	}

	@Override
	public synchronized boolean authenticate() {
		LOGGER.debug("authenticate");
		this.lastAuthMessages.clear();
		// Any current user, including a default one installed by setUser, is logged out with
		// NEW_LOGIN first, so its session time is tracked and logout handlers run before the new
		// login.
		if (this.user != null) {
			this.logout(new LogoutInfo(LogoutReason.NEW_LOGIN));
		}
		User user = null;
		for (IAuthenticator auth : this.authenticators) {
			user = auth.authenticate(this.lastAuthMessages);
			if (user != null) {
				// Handlers are skipped only when the RESTORED flag is present and true; a user
				// with RESTORED set to false still triggers them.
				if ((!user.getAuthInfos().contains(BoolAuthInfo.RESTORED)
						|| !user.getAuthInfos().get(BoolAuthInfo.RESTORED))
						&& this.loginHandlers != null) {
					for (ILoginHandler loginHandler : this.loginHandlers)
					{
						loginHandler.onLogin(user);
					}
				}

				// Handlers have already run even if validation then rejects the user; a rejected
				// user becomes null and setUser substitutes the default user. The session's login
				// listener hears of a login and of a refusal for expiry (for the expiry renewal).
				ILoginListener loginListener = this.getLoginListener();
				if (!this.validate(user, this.lastAuthMessages)) {
					if (loginListener != null && this.lastAuthMessages.nextMessage(AuthMessageIssue.USER_EXPIRED, 0) > -1) {
						loginListener.onLoginDenied(UserDataController.getUserData(user), LoginDeniedReason.ACCOUNT_EXPIRED);
					}
					user = null;
				} else if (loginListener != null) {
					loginListener.onLogin(UserDataController.getUserData(user));
				}
				// The user cache is cleared once for the first non-null result, whether validation
				// accepted the user or not; break stops the remaining authenticators.
				SHICacheManager.clearUserCache();
				break;
			}
		}

		// A null user (no authenticator matched, or validation failed) is not tracked; setUser
		// then replaces it with the default user, but the return value still reports false.
		this.trackUser(user);

		this.setUser(user);
		return (user != null);
	}

	/**
	 * track user in {@link SHIUserTracker}
	 * 
	 * @param user
	 */
	private void trackUser(final User user) {
		if (this.userTracker != null && user != null && !StringUtil.isNullOrEmpty(user.getUserId())) {
			String userId = user.getUserId();
			// Login data is chosen in priority order: client IP, then username, else a login
			// without extra data.
			if (user.getAuthInfos().contains(StringAuthInfo.CURRENT_CLIENT_IP)) {
				this.userTracker.trackLoginWithCurLoginData(userId,
						user.getAuthInfos().get(StringAuthInfo.CURRENT_CLIENT_IP));
			} else if (user.getAuthInfos().contains(StringAuthInfo.USERNAME)) {
				this.userTracker.trackLoginWithCurLoginData(userId,
						user.getAuthInfos().get(StringAuthInfo.USERNAME));
			} else {
				this.userTracker.trackLogin(userId);
			}
		}
	}

	protected boolean validate(final User user, final AuthMessageList authMessages) {
		// Every validator must accept; the first rejection stops the loop, and an empty list
		// accepts any user.
		for (IAuthValidator validator : this.validators) {
			if (!validator.validate(user, authMessages)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean authorize(final AuthAction action) {
		Authorization authorization = Authorization.UNDEFINED;
		// For authorizers answering UNDEFINED, DENY and ALLOW, the loop stops at the second and
		// returns false; if all answer UNDEFINED, or there are none, access is denied.
		for (IAuthorizer authorizor : this.authorizers) {
			authorization = authorizor.authorize(this.getCurrentUser(), action);
			if (authorization != Authorization.UNDEFINED) {
				return (authorization == Authorization.ALLOW);
			}
		}
		return false;
	}

	@Override
	public boolean customAuthorize(final String action) {
		Authorization authorization = Authorization.UNDEFINED;
		for (IAuthorizer authorizor : this.authorizers) {
			// Uses the same first-decisive-answer rule as authorize, applied to a free-form action
			// name.
			authorization = authorizor.customAuthorize(this.getCurrentUser(), action);
			if (authorization != Authorization.UNDEFINED) {
				return (authorization == Authorization.ALLOW);
			}
		}
		return false;
	}

	@Override
	public boolean authorize(final DocAuthAction action, final String docId) {
		// Wraps the bare id in a document object so the document-based authorize does the work.
		SHIDocument doc = new SHIDocumentImpl(docId);
		return this.authorize(action, doc);
	}

	@Override
	public boolean authorize(final AuthAction action, final String productId) {
		Authorization authorization = Authorization.UNDEFINED;
		for (IAuthorizer authorizor : this.authorizers) {
			authorization = authorizor.authorize(this.getCurrentUser(), action, productId);
			if (authorization != Authorization.UNDEFINED) {
				return (authorization == Authorization.ALLOW);
			}
		}
		return false;
	}

	@Override
	public boolean authorize(final DocAuthAction action, final SHIDocument doc) {
		Authorization authorization = Authorization.UNDEFINED;
		for (IAuthorizer authorizor : this.authorizers) {
			authorization = authorizor.authorize(this.getCurrentUser(), action, doc);
			if (authorization != Authorization.UNDEFINED) {
				return (authorization == Authorization.ALLOW);
			}
		}
		return false;
	}

	@Override
	public boolean authorizeForCurrentDoc(final DocAuthAction action) {
		String docId;
		// A document controller, if set, names the current document; otherwise the docId request
		// parameter is used, falling back to previewDoc.
		if (this.docController != null) {
			docId = this.docController.getCurrentDocId();
		} else {
			docId = this.getParam("docId");
			if (StringUtil.isNullOrEmpty(docId)) {
				docId = this.getParam("previewDoc");
			}
		}
		// With no document id at all, access is denied without asking any authorizer.
		if (StringUtil.isNullOrEmpty(docId)) {
			return false;
		}
		return this.authorize(action, new SHIDocumentImpl(docId));
	}

	@Override
	public User getCurrentUser() {
		// Lazily installs the default user, so callers get the default authenticator's user before
		// any login.
		if (this.user == null) {
			LOGGER.debug("init user");
			this.setUser(null);
		}
		return this.user;
	}

	@Override
	public boolean isUser() {
		// True whenever the field is set, which includes a default user installed by setUser.
		if (this.user == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void logout(final LogoutInfo info) {
		if (this.userTracker != null) {
			// A last-access time below 1 counts as unknown and is replaced by now; the tracked
			// duration is that time minus the LOGINTIME stamped by setUser, e.g. a login at 1000
			// ms and a last access at 61000 ms track 60000 ms.
			long lastAccessedTime = info.getLastAccessTime();
			if (lastAccessedTime < 1) {
				lastAccessedTime = System.currentTimeMillis();
			}
			this.userTracker.trackTime(this.user.getUserId(), lastAccessedTime
					- this.user.getAuthInfos().get(DateAuthInfo.LOGINTIME).getTime());
		}
		// Handlers receive the user being logged out, captured before setUser may replace the
		// field with the default user.
		User loggedOutUser = this.user;
		// AUTH_KEEP_USER_ONLOGOUT keeps the current user in place; otherwise the default user
		// takes over.
		if (!this.getModelFacade().getConfiguration().getBooleanEntry(PROPERTY_PREFIX, PropertieEntry.AUTH_KEEP_USER_ONLOGOUT)) {
			this.setUser(null);
		}
		if (this.logoutHandlers != null) {
			for (final ILogoutHandler handler : this.logoutHandlers) {
				handler.onLogout(loggedOutUser, info.getReason());
			}
		}
	}

	@Override
	public AuthMessageList getLastAuthMessages() {
		return this.lastAuthMessages;
	}

	@Override
	public void clearAuthMessages() {
		this.lastAuthMessages.clear();
	}

	protected void setUser(final User user) {
		LOGGER.debug("set user");
		User curUser = user;
		if (curUser == null) {
			// The default authenticator receives null instead of a message list.
			curUser = this.getDefaultAuthenticator().authenticate(null);
		}
		if (this.userTracker != null) {
			// With a tracker set, the user must be a UserImpl; the LOGINTIME stamped here is what
			// logout later subtracts from the last access time.
			UserImpl userWr = (UserImpl) curUser;
			userWr.getAuthInfos().set(DateAuthInfo.LOGINTIME, new Date());
		}
		this.user = curUser;
	}

	public void setUserTracker(final SHIUserTracker userTracker) {
		this.userTracker = userTracker;
	}

	@Override
	public void setDocumentController(IDocumentControllerV2 docController) {
		this.docController = docController;
	}

	@Override
	public boolean isLoggedIn() {
		// Reads the LOGGEDIN flag of the current, possibly default, user; a missing flag means not
		// logged in.
		ReadOnlyAuthInfoMap authInfo = this.getCurrentUser().getAuthInfos();
		if (authInfo.contains(BoolAuthInfo.LOGGEDIN)) {
			return authInfo.get(BoolAuthInfo.LOGGEDIN);
		} else {
			return false;
		}
	}

	@Override
	public void preValidate() {
		// Only when AUTH_PRE_RENDER_VALIDATE is set: the current user is run through the
		// validators again and logged out with USER_INVALIDATED if any of them rejects it.
		if (this.getModelFacade().getConfiguration().getBooleanEntry(PROPERTY_PREFIX, PropertieEntry.AUTH_PRE_RENDER_VALIDATE)) {
			if (this.validate(this.user, this.lastAuthMessages)) {
				return;
			} else {
				this.logout(new LogoutInfo(LogoutReason.USER_INVALIDATED));
			}
		}
	}

	@Override
	public boolean handleParamAction(final String[] paramValues) {
		// The parameter values are ignored; each call runs a full authenticate and returns the
		// configured AUTH_FILTER_TERMINATE flag to the caller.
		this.authenticate();
		return this.getModelFacade().getConfiguration().getBooleanEntry(PROPERTY_PREFIX, PropertieEntry.AUTH_FILTER_TERMINATE);
	}

	/**
	 * @return the login listener, the session attribute named by loginListenerName (a session bean created by its
	 *         page, as it refers to this controller), or null
	 */
	private ILoginListener getLoginListener() {
		FacesContext context = FacesContext.getCurrentInstance();
		if (this.loginListenerName == null || context == null) {
			return null;
		}
		return (ILoginListener) context.getExternalContext().getSessionMap().get(this.loginListenerName);
	}

	public void setLoginListenerName(String loginListenerName) {
		this.loginListenerName = loginListenerName;
	}

	public List<ILoginHandler> getLoginHandlers() {
		return this.loginHandlers;
	}

	public void setLoginHandlers(List<ILoginHandler> loginHandlers) {
		this.loginHandlers = loginHandlers;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController#authorize(com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean authorize(final DocAuthAction action, final String id, final String token) {
		// Authorizes by document id alone; the token takes no part in the decision.
		return this.authorize(action, new SHIDocumentImpl(id));
	}

	@Override
	public String getLoginPage() {
		// The login URL is read with an empty prefix rather than this controller's own prefix.
		return this.getModelFacade().getConfiguration().getStringEntry("", PropertieEntry.USER_LOGIN_URL);
	}
}
