/*
 * Exposes authentication state and permission checks to JSF pages as getter properties, and hands
 * nearly every decision to the injected auth controller. Most getters map one page feature to
 * either an AuthAction, a global check, or a DocAuthAction, a check on the current document, and
 * return the controller's answer. Login state combines a controller login with an IP-login flag
 * stored in the current user's auth infos. The collaborators arrive through setters:
 * authController is needed by almost every method, while periodController, mfr and
 * ipLoginValidator may stay null and are checked before use. One cached field remembers whether IP
 * login is possible, so the client IP check runs at most once per bean instance.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.control.authenticate.IIpLoginValidator;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutInfo;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.AuthController;
import com.seldetia.solrbrowser.newauth.control.period.IPeriodController;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.DateAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.ReadOnlyAuthInfoMap;
import com.seldetia.solrbrowser.util.impl.SHIWebUtil;
import com.seldetia.solrbrowser.util.impl.UserMessageUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AuthBean {
	protected IAuthController authController;

	private IPeriodController periodController = null;
	
	private IIpLoginValidator ipLoginValidator;
	
	/**
	 * Null means not yet computed; once getIsShowIPLogin computes an answer, it is reused for the
	 * rest of the bean's lifetime.
	 */
	private Boolean isIpLoginPossible = null;
	
	private String bbName = "authBean";
	
	private IModelFacadeRead mfr = null;

	/**
	 * Returned by getDisplayName when the controller has no current user, and replaceable through
	 * setDefaultUserName.
	 */
	private String defaultUserName = "unknown";
	
	private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(AuthBean.class);
	
	public boolean getIsLoggedIn() {
		// Counts either a regular controller login or an IP login, so IP-authenticated users are
		// treated as logged in.
		boolean result = authController.isLoggedIn() || getIsIPLoggedIn();
		return result;
	}
    
	public boolean getIsIPLoggedIn() {
		ReadOnlyAuthInfoMap authInfo = getCurrentUser().getAuthInfos();
		// The contains check guards the get, so a user without an IP_USER entry counts as not
		// IP-logged-in.
		if (authInfo.contains(BoolAuthInfo.IP_USER)) {
		    return authInfo.get(BoolAuthInfo.IP_USER);
		}
		return false;
	}
	
	public void setAuthController(IAuthController authController) {
		this.authController = authController;
	}
	
	public void setPeriodController(IPeriodController periodController) {
		this.periodController = periodController;
	}
       
       public void setModelFacadeRead(IModelFacadeRead mfr) {
               this.mfr = mfr;
       }
		
	public void setIpLoginValidator(IIpLoginValidator ipLoginValidator) {
		this.ipLoginValidator = ipLoginValidator;
	}

        public User getCurrentUser() {
            return this.authController.getCurrentUser();
        }
        
        public boolean getIsShowUsernamePasswordLogin() {
            return authController.authorize(AuthAction.USERNAME_PASSWORD_LOGIN);
        }
        
	public boolean getIsShowIPLogin() {
		// An IP-logged-in user is never offered IP login again; this check runs before the cache,
		// so it reflects the current user on every call.
		if (getIsIPLoggedIn()) {
			return false;
		}
		// Returns the answer cached by an earlier call; client IPs are not re-checked.
		if (isIpLoginPossible != null) {
			return isIpLoginPossible;
		}
		// Without a validator, IP login is treated as impossible, and that answer is cached too.
		if (ipLoginValidator == null) {
			isIpLoginPossible = false;
		} else {
		    // Passes every client IP the request reports to the validator, which needs an active
		    // FacesContext backed by a servlet request.
		    isIpLoginPossible = ipLoginValidator.isIpLoginPossible(SHIWebUtil.getAllClientIPs((HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext().getRequest()));
		}
		return isIpLoginPossible;
	}
	
	/**
	 * Nochmaliges einloggen mit dem User.
	 */
	public void needloginSSO() {
	    // Only when the controller reports a user is the browser redirected to the SSO page;
	    // otherwise nothing happens.
	    if (authController.isUser()) {
		try {
		    FacesContext.getCurrentInstance().getExternalContext().redirect("../sso.xhtml");
		} catch (IOException e) {
		    // A failed redirect is logged and swallowed, and the current response carries on.
		    LOGGER.error(e.getMessage(), e);
		}		
	    } 
	}
	
	/**
	 * Getter form of loginSSO, so a page that reads this property triggers authentication; the
	 * empty string renders nothing.
	 */
	public String getSsoLogin() {
	    loginSSO();
	    return "";
	}	
	
	/**
	 * Einloggen ueber den AuthController.
	 * 
	 */
	public void loginSSO() {
	    authController.authenticate();
	}
	
	public String login() { 
		// The boolean from authenticate picks the navigation outcome; loginSSO, by contrast,
		// discards it.
		boolean newUser = authController.authenticate();
		return newUser ? "LOGIN_SUCCESS" : "LOGIN_FAILURE";

	}

	/**
	 * Loescht die AuthMessages.
	 * 
	 */
	public void clearMessages() {
	    authController.clearAuthMessages();
	}

        public boolean getIsShowLogoutButton() {
            return authController.authorize(AuthAction.LOGOUT);
        }

	public String logout() {
		// Always returns the same outcome after logging out with a user-triggered reason.
		authController.logout(new LogoutInfo(LogoutReason.USER_TRIGGERED));
		return "LOGOUT_SUCCESS";
	}
	
	public boolean getIsChangePassword() {
		return authController.authorize(AuthAction.CHANGE_PASSWORD);
	}


	public boolean getIsShowPersonalize() {
		return authController.authorize(AuthAction.PERSONALIZE);
	}
	
	public boolean getIsShowReleaseLicense() {
		return authController.authorize(AuthAction.RELEASE_LICENCE);
	}

	public boolean getIsShowLicCodeField() {
		return authController.authorize(AuthAction.ENTER_LIC_CODE);
	}
	
	public boolean getIsUseFavorites() {
		return authController.authorize(AuthAction.USE_FAVORITES);
	}
	
	public boolean getIsAddFavorite() {
		// authorizeForCurrentDoc checks against the document currently in view, whereas plain
		// authorize checks a global action.
		return authController.authorizeForCurrentDoc(DocAuthAction.ADD_FAVORITE);
	}

	public boolean getIsUseMyTree() {
		return authController.authorize(AuthAction.USE_MY_TREE);
	}
	public boolean getIsUseDocumentHistory() {
		return authController.authorize(AuthAction.USE_DOCUMENT_HISTORY);
	}
	public boolean getIsUseSearchHistory() {
		return authController.authorize(AuthAction.USE_SEARCH_HISTORY);
	}
	public boolean getIsUseParallelReading() {
		return authController.authorize(AuthAction.USE_PARALLEL_READING);
	}
	public boolean getIsUseVersionComparison() {
		return authController.authorize(AuthAction.USE_VERSION_COMPARISON);
	}
	public boolean getIsUsePassivCitation() {
		return authController.authorize(AuthAction.USE_PASSIV_CITATION);
	}
	/**
	 * Show a link to add some favorite Collections in Personalize panel.
	 * 
	 * @return true if favorites cannot be used AND if isPersonalize
	 */
	public boolean getIsShowFavoritesToPersonalize() {
		// Example: a user who may personalize but may not use favorites gets true; once favorites
		// are usable, the link is hidden.
		return !authController.authorize(AuthAction.USE_FAVORITES) && authController.authorize(AuthAction.PERSONALIZE);
	}
	
	public boolean getIsUseNotes() {
		return authController.authorize(AuthAction.USE_NOTES);
	}
	
	public boolean getIsShowAddNotes() {
		return authController.authorizeForCurrentDoc(DocAuthAction.ADD_NOTE);
	}
	
	/**
	 * Show a link to add some notes in Personalize panel.
	 * @return true if notes cannot be used AND if isPersonalize
	 */
	public boolean getIsShowNotesToPersonalize() {
		return !authController.authorize(AuthAction.USE_NOTES) && authController.authorize(AuthAction.PERSONALIZE);
	}

	public boolean getIsUsePrintManager() {
		return authController.authorize(AuthAction.USE_PRINTMANAGER);
	}
	
	public boolean getIsSaveSearch() {
	    return authController.authorize(AuthAction.USE_SAVE_SEARCH);
	}
	
	public boolean getIsPrintAllowed() {
		return authController.authorizeForCurrentDoc(DocAuthAction.PRINT);
	}

	public boolean getIsCreatePDFAllowed() {
		return authController.authorizeForCurrentDoc(DocAuthAction.CREATE_PDF);
	}
	
	public boolean getIsDisplaySite() {
		return authController.authorize(AuthAction.DISPLAY_SITE);
	}
	
	public boolean getIsShowDocument() {
		return authController.authorizeForCurrentDoc(DocAuthAction.DISPLAY);
	}
	
	public boolean getIsDownloadDocument() { 
		return authController.authorizeForCurrentDoc(DocAuthAction.DOWNLOAD);		
	}
	
	public boolean getIsShowExpiryRenewal() {
		return authController.authorize(AuthAction.SHOW_RENEW_EXPIRY);
	} 
	
	public boolean getIsShowLoginOnLoad() {
		return authController.authorize(AuthAction.SHOW_LOGIN_ONLOAD);
	} 
	
	public boolean getIsShowUserManagement() {
		return authController.authorize(AuthAction.SHOW_USERMANAGEMENT);
	} 
	
	public boolean getIsUseAccountManagement() {
		return authController.authorize(AuthAction.ACCOUNT_MANAGEMENT);
	} 
	
	/**
	 * Synchronized so that two concurrent calls on the same bean cannot both copy the messages
	 * before either one clears them.
	 */
	public synchronized void generateFacesMessages() { 
		
		// Messages are turned into faces messages first and cleared afterwards; clearing first
		// would lose them.
		UserMessageUtil.generateFacesMessages(authController.getLastAuthMessages(), null, FacesContext.getCurrentInstance());
		authController.clearAuthMessages();
			
	}
	
	public boolean getHasExpireDate() {
            ReadOnlyAuthInfoMap authInfo = getCurrentUser().getAuthInfos();
            // Only the presence of the EXPIREDATE entry matters; its value is not read.
            if (authInfo.contains(DateAuthInfo.EXPIREDATE)) {
                return true;
            }
            return false;
	}
	
	public boolean getIsDocActionBarAllowed() { 
		// True when either printing the current document or using favorites is allowed.
		return getIsPrintAllowed() || getIsUseFavorites();		 
	}
	
	public String getCurrentPeriodNotification() {
		// The first-request-only rule applies when no model facade is set, or when the setting is
		// true, which is also its default.
		if (mfr == null || mfr.getConfiguration().getBoolean("com.seldetia.solrbrowser.auth.period.STATUS_POPUP.ON_FIRST_REQUEST_ONLY", true)) {
			String startSite =  authController.getParam("startSite");

			// getSession(true) creates a session if none exists, so a brand-new session counts as
			// a first request. Example: an existing session whose startSite is absent or not
			// "true" gets an empty string, while a new session or startSite=true goes on to the
			// period controller.
			if (!((HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(true)).isNew() &&
					(startSite == null || !Boolean.parseBoolean(startSite))) {
				return "";
			}
		}
    	if (periodController == null) {
    		return "";
    	}
    	// The notification text is produced by the period controller for the current user.
    	return periodController.getCurrentPeriodNotification(authController.getCurrentUser());
    }

	public String getDisplayName() {

	User user = getCurrentUser();

	// Falls back to defaultUserName only when the controller has no user.
	if (user != null)
		return user.getUserDisplayName();

		return defaultUserName;
	}

	public void setDefaultUserName(String userName) {
		defaultUserName = userName;
	}

	public String getId() {
	    User user = getCurrentUser();

	    // Requires a current user.
	    return user.getUserId();
	}


    public void preValidate() {
        authController.preValidate();
    }

    /**
     * Overload that checks the given source instead of the current document.
     */
    public boolean getIsShowDocument(String src) {
        return authController.authorize(DocAuthAction.DISPLAY, src);
    }
    
    public boolean getIsDownloadDocument(String src) {
        return authController.authorize(DocAuthAction.DOWNLOAD, src);        
    }
    
    public boolean getIsShowSidebar() {
        return authController.authorize(AuthAction.SHOW_SIDEBAR);
    }
    
    public boolean getIsUseSaveSearch() {
        return authController.authorize(AuthAction.USE_SAVE_SEARCH);
    }
    
    public boolean getIsShowPurchaseOptions() {
        return authController.authorize(AuthAction.SHOW_PURCHASE_OPTIONS);
    }
    
    public boolean getIsShowTestingOptions() {
        return authController.authorize(AuthAction.SHOW_TESTING_OPTIONS);
    }

    public boolean getIsUseProductManagement() {
	return authController.authorize(AuthAction.USE_PRODUCT_MANAGEMENT);
    }
    
    public boolean getIsUseLicensedActions() {
	return authController.authorize(AuthAction.LICENSED_ACTION);
    }
    
    public boolean getIsUseOnlineUpdate() {
    	return authController.authorize(AuthAction.ONLINE_UPDATE);
    }
    
    /**
     * Takes a free-form action name rather than an AuthAction constant.
     */
    public boolean isUseCustomAction(String action) {
        return authController.customAuthorize(action);
    }
    
    public boolean getIsShowScaffold() {
		return authController.authorizeForCurrentDoc(DocAuthAction.SCAFFOLD);
	}     

	public void preRenderView(){
		// Needs the controller to be the AuthController implementation, because the configuration
		// is reached through it; trigger parameter names are read under an empty prefix.
		List<String> authTriggerParams = ((AuthController) authController).getModelFacade().getConfiguration().getListEntry("", PropertieEntry.AUTH_TRIGGER_PARAMS);
		boolean triggerAuth = false;

		Iterator<String> iterator = authTriggerParams.iterator();
		FacesContext ctx = FacesContext.getCurrentInstance();
		// Trigger parameters are only looked at when there is a FacesContext and the user is not
		// yet logged in, either by controller or by IP.
		if (ctx != null && !getIsLoggedIn()) {
			Map<String,String> params = ctx.getExternalContext().getRequestParameterMap();
		    // Stops at the first configured name present in the request. Example: with trigger
		    // names a and b and a request carrying only b, the loop ends after checking b and
		    // authentication runs once.
		    while (!triggerAuth && iterator.hasNext()) {
		    	triggerAuth = params.containsKey(iterator.next());
		    }
		}
		if (triggerAuth) {
			authController.authenticate();
		}
    }

}
