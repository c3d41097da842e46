/*
 * Logs a user in from an encrypted username and a daily MD5 token instead of a plain password, and
 * only when ALLOW_MD5_LOGIN is enabled. Both request parameters are decrypted with the injected
 * ParamCypherController, and candidates are loaded by username from the inherited SQL user data
 * provider. A candidate matches when the token equals the MD5 of today's date, the username and
 * that candidate's stored password, and the resulting user is flagged with MD5.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.ParamCypherController;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;
import com.seldetia.solrbrowser.newauth.model.usermanagement.IUserData;
import com.seldetia.solrbrowser.util.impl.DateUtil;
import com.seldetia.solrbrowser.util.impl.SHIConvertUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class MD5Authenticator extends SQLAuthenticator{

	private ModelFacade modelfacade;
	private ParamCypherController enhancer;
	
	
	public ModelFacade getModelfacade() {
		return modelfacade;
	}

	public void setModelfacade(ModelFacade modelfacade) {
		this.modelfacade = modelfacade;
	}

	@Override
	public User authenticate(AuthMessageList authMessageList) {
		try {
			String username = modelfacade.getParam ("username");
			String digestedPassword = modelfacade.getParam("md5");
			
			if (!modelfacade.getConfiguration().getBooleanEntry("", PropertieEntry.ALLOW_MD5_LOGIN) || StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(digestedPassword))
				{
					return null;
				}
			username = enhancer.decypherParam(username);
			digestedPassword = enhancer.decypherParam(digestedPassword);
			List<IUserData> possibleUsers = getUserDataProvider().getUserDataByUserName(username);
			for (IUserData possibleUser : possibleUsers) {
				// digest of "<today>.<username>.<stored password>"
				String today = DateUtil.formatDate (new Date(), "yyyy-MM-dd");
				// Example: for username user1 with stored password secret, the hashed text is
				// "<today as yyyy-MM-dd>.user1.secret". A token is therefore accepted only on the
				// same server calendar day, and the equals comparison is case-sensitive.
				String undigestedInfo = today + "." + username +"." + possibleUser.getPassword();
				String digestedInfo = SHIConvertUtil.getMD5Id(undigestedInfo);
				if (digestedPassword.equals(digestedInfo)) {
					User user = createUserFromUserData(possibleUser);
					((UserImpl)user).getAuthInfos().set(BoolAuthInfo.MD5, true);			
					return user;
				}
			}
		} catch (IllegalBlockSizeException e) {
			// Decryption failures are printed and fall through to the null return, as does a token
			// that matches no candidate.
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public ParamCypherController getEnhancer() {
		return enhancer;
	}

	public void setEnhancer(ParamCypherController enhancer) {
		this.enhancer = enhancer;
	}
}
