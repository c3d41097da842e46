package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;
import com.seldetia.solrbrowser.util.impl.SHIAESUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

/**
 * Authenticator implementation for SSO (Single-Sign-On) for MetaSearch.
 * <p>Will check for a "ssouser" parameter and a "hash" parameter in the model facade. 
 * The hash should be a string consisting of a timestamp followed by the SSO_SECRET constant and encoded with 
 * the {@link SHIAESUtil}.</p> 
 * <p>If the timestamp is within a window of two hours before and after the server time, then a {@link User} object will 
 * be returned containing authentication infos for an external customer with the name "sso_" plus the provided 
 * "ssouser" parameter. Else null will be returned.</p>
 */
public class MetaSearchSSOAuthenticator extends DefaultAuthenticator {

	/** Secret string to encode and compare the parameter with to prevent other clients than MetaSearch from using this 
	 * general SSO scheme.
	 */
	private static final String SSO_SECRET = "SSO_SECRET_PLACEHOLDER";
	
	/** {@link ModelFacade} to read the parameters from. */
	private ModelFacade modelFacade;
	
	/** Returns the {@link ModelFacade}. */
	public ModelFacade getModelFacade() {
		return modelFacade;
	}

	/** Set {@link ModelFacade}.
	 * @param modelfacade The {@link ModelFacade} to set.
	 */
	public void setModelFacade(ModelFacade modelfacade) {
		this.modelFacade = modelfacade;
	}

	/**
	 * See {@link DefaultAuthenticator#authenticate(AuthMessageList)}.
	 * <p>The {@link AuthMessageList} won't be modified.
	 */
	@Override
	public User authenticate(AuthMessageList authMessageList) {
		String ssoUserName = modelFacade.getParam("ssouser");
		String ssoHash = modelFacade.getParam("hash");
		if (!StringUtil.isNullOrEmpty(ssoUserName) && !StringUtil.isNullOrEmpty(ssoHash)) {
			// The decoded value must end with SSO_SECRET. Everything before that suffix is read as
			// a timestamp in milliseconds. A non-numeric prefix makes Long.parseLong throw a
			// NumberFormatException, which is not caught here.
			ssoHash = SHIAESUtil.decode(ssoHash);
			if (ssoHash.endsWith(SSO_SECRET)) {
				// cut the str for the timestamp
				long timestamp = Long.parseLong(ssoHash.substring(0, ssoHash.length() - SSO_SECRET.length()));
				long currstamp = System.currentTimeMillis();
				// Math.abs makes the window symmetric, so a stamp up to two hours in the future
				// passes as well as one up to two hours old. The limit is 2*60*60*1000 = 7,200,000
				// ms.
				long timediff = Math.abs(currstamp - timestamp);
				// two hours in milliseconds
				if (timediff < 2*60*60*1000) {
					// valid sso login
					UserImpl user = new UserImpl("sso_" + ssoUserName, ssoUserName, super.getConfiguration());
					user.getAuthInfos().set(BoolAuthInfo.EXTERNAL_USER, true);
					user.getAuthInfos().set(IntAuthInfo.TOTALLICCOUNT, -1);
					user.getAuthInfos().set(IntAuthInfo.LICENSECOUNT, -1);
					user.getAuthInfos().set(StringAuthInfo.LOGIN_NAME, "sso_" + ssoUserName);
					user.getAuthInfos().set(BoolAuthInfo.EXPIRED, false);
					user.getAuthInfos().set(BoolAuthInfo.LOGGEDIN, true);
					user.getAuthInfos().set(BoolAuthInfo.MAIL_CONFIRMED, true);
					// The access type is never taken from the request. It is always the
					// DEFAULT_ACCESSTYPE entry under this authenticator's property prefix.
					user.getAuthInfos().set(StringAuthInfo.ACCESSTYPE, getConfiguration().getStringEntry(
							this.getPropertyPrefix(), PropertieEntry.DEFAULT_ACCESSTYPE));
					
					return user;

				}
			}
		}
		// This is reached when either parameter is null or empty, when the decoded hash lacks the
		// secret suffix, or when the stamp falls outside the window.
		return null;
	}
	
	

}
