/*
 * Authenticates users stored in a Joomla user table, reached through an injected SQL user data
 * provider. The inherited username and password flow calls getUser, which looks up candidates by
 * name, checks the password hash with JoomlaUtil, and turns the accepted entry into a user via
 * createUserFromUserData. When that flow yields no user, authenticate tries a mail confirmation: a
 * matching activation code unblocks the account, restarts its registration date and logs it in.
 * Users without a paid subscription get an expiry date 30 days after their registration date.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.newauth.control.authenticate.AUserNameFinderAndPasswordAuthenticator;
import com.seldetia.solrbrowser.newauth.control.usermanagement.joomla.impl.JoomlaSQLUserDataProvider;
import com.seldetia.solrbrowser.newauth.control.usermanagement.joomla.impl.JoomlaUtil;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.DateAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.impl.AuthInfoMap;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;
import com.seldetia.solrbrowser.newauth.model.usermanagement.joomla.impl.JoomlaUserData;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.sql.Date;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

public class JoomlaAuthenticator extends AUserNameFinderAndPasswordAuthenticator 
{
   private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(JoomlaAuthenticator.class);
   
   private JoomlaSQLUserDataProvider userDataProvider;

   protected User createUserFromUserData(JoomlaUserData data) 
   {
      if (data == null)
      {
      	return null;
      }

      // Blocked accounts never become users, which also makes the MAIL_CONFIRMED flag set below
      // always true.
      if (data.isBlock())
      {
         return null;
      }

      // getDefaultUser supplies the base auth infos, and the cast requires it to return a
      // UserImpl.
      UserImpl user = (UserImpl) getDefaultUser();
      user.setUserId(data.getUsername());
      if (data.getUsername() != null)
      {
      	user.setUserDisplayName(data.getName());
      }
            
      AuthInfoMap authInfos = user.getAuthInfos();
      authInfos.set(IntAuthInfo.ID, data.getId());
      if (data.getUsername() != null)
      {
      	authInfos.set(StringAuthInfo.LOGIN_NAME, data.getUsername());
      }
      if (data.getPasswordHash() != null)
      {
      	authInfos.set(StringAuthInfo.PASSWORD, data.getPasswordHash());
      }
		authInfos.set(BoolAuthInfo.MAIL_CONFIRMED, !data.isBlock());
		
		if (data.getEmail() != null)
		{
			authInfos.set(StringAuthInfo.EMAIL, data.getEmail());
		}

      authInfos.set(BoolAuthInfo.LOGGEDIN, true);
		authInfos.set(StringAuthInfo.CUSTOMER_ID, data.getCustomerNumber());
		authInfos.set(StringAuthInfo.COMPANY_ID, data.getCompany());
      // setze Zugangsart
      authInfos.set(StringAuthInfo.ACCESSTYPE, "JOOMLA");
     
      // Example: an account registered at instant T without BiAbo gets EXPIREDATE T plus 30 days,
      // each day counted as 24 hours on the Instant timeline.
      if (!data.isBiAbo())
      {
      	// Wenn kein bezahlter Abo-user nach 30 Tagen Testzugang
      	// max 30 Tage ab registrations Datum
      	authInfos.set(DateAuthInfo.EXPIREDATE, Date.from(Instant.ofEpochMilli(data.getRegisterDate().getTime())
      			.plus(30, ChronoUnit.DAYS)));
      }
      return user;
   }

   protected User getUser(String userNameToCheck, String passwordToCheck, boolean usernameOnly)
   {
      // A username is always required; the password may be empty only when usernameOnly skips the
      // hash check.
      if (StringUtil.isNullOrEmpty(userNameToCheck)
            || (!usernameOnly && StringUtil.isNullOrEmpty(passwordToCheck)))
      {
         LOGGER.error("empty passwordToCheck");
         return null;
      }

      List<JoomlaUserData> users = userDataProvider
            .getUserDataByUserName(userNameToCheck);

      // Entries are tried in the provider's order, and the first one that passes is converted. A
      // blocked entry converts to null, so if it passes first, the search ends with null.
      for (JoomlaUserData userEntry : users)
      {
         if (!usernameOnly)
         {
            if (JoomlaUtil.verifyPassword(this.getConfiguration(), passwordToCheck, userEntry.getPasswordHash()))
            {
               return this.createUserFromUserData(userEntry);
            }
         }
         else
         {
            return this.createUserFromUserData(userEntry);
         }
      }

      return null;
   }

	@Override
	public User authenticate(AuthMessageList authMessageList)
	{
		// Normal login is tried first; the confirmation path runs only when it produced no user.
		User user = super.authenticate(authMessageList);
		if (user == null)
		{
		   String userNameToCheck = getParamRead().getParam("confirmMail");
		   String codeToCheck = getParamRead().getParam("confirmCode");
		   if (userNameToCheck != null)
		   {
		   	// lese user und code ab
		   	JoomlaUserData userData = userDataProvider.getUserByEmail(userNameToCheck);
		   	// ein leerer Code darf bereits aktivierte User nicht einloggen
		   	if (!StringUtil.isNullOrEmpty(codeToCheck) && userData != null
		   			&& codeToCheck.equals(userData.getActivation()))
		   	{
		   		// update user
		   		userData.setBlock(false);
		   		// Clearing the activation code stops the same code from logging in again.
		   		// Resetting the register date to now restarts the 30-day window computed in
		   		// createUserFromUserData.
		   		userData.setActivation("");
		   		userData.setRegisterDate(Date.from(Instant.now())); // setze aktuelle Zeit
		   		// A failed update is only logged, and the user is still logged in from the
		   		// in-memory data.
		   		if (!userDataProvider.updateUser(userData))
		   		{
		   			LOGGER.error("could not update user");
		   		}
		   		// create User from Userdata
		   		return createUserFromUserData(userData);
		   	}
		   }
		}
		return user;
	}

   

   public JoomlaSQLUserDataProvider getUserDataProvider()
   {
      return userDataProvider;
   }

   public void setUserDataProvider(JoomlaSQLUserDataProvider userDataProvider)
   {
      this.userDataProvider = userDataProvider;
   }
}
