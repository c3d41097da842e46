/*
 * Authenticates users against SQL-backed user records, either by login name and password or by a
 * mail confirmation code, and turns a matching record into a logged-in user. getUser, the hook
 * this class supplies to its base class, optionally decyphers the credentials through the
 * enhancer, looks records up by login name through the user data provider and hands a match to
 * createUserFromUserData. authenticate first runs the inherited flow and, only if that yields no
 * user, falls back to the confirmMail and confirmCode request parameters. The list of allowed
 * access types is read from configuration once and then cached per instance.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.newauth.control.authenticate.AUserNameFinderAndPasswordAuthenticator;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.ParamCypherController;
import com.seldetia.solrbrowser.newauth.control.usermanagement.impl.SQLUserDataProvider;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.DateAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringListAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.impl.AuthInfoMap;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;
import com.seldetia.solrbrowser.newauth.model.usermanagement.IUserData;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.time.Instant;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * SQL based Authenticator implementation.
 * <p>Tries to authenticate a user with its login name and password if the provided arguments are valid. Enhances the user object
 * with various authentication informations and returns it.</p>
 *
 */
public class SQLAuthenticator extends AUserNameFinderAndPasswordAuthenticator {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SQLAuthenticator.class);

    /**
     * Access types being able to be restored from the values in db registration field. Lazy initialized in {@link #createUserFromUserData(IUserData)}.
     */
    private List<String> possibleTypes = null;
    
    /**
     * Source of user records, looked up by login name both in getUser and in the mail confirmation
     * path of authenticate, so it has to be set before either runs.
     */
    private SQLUserDataProvider userDataProvider;
    
    /**
     * Optional; when null, credentials are compared exactly as received.
     */
    private ParamCypherController enhancer;
    
    /**
     * Creates a logged in user from the given user data.
     * @param data user data to create the user from
     * @return created user or null
     */
    protected User createUserFromUserData(IUserData data) {
        // A null record yields no user, the same result as a failed match.
        if (data == null) {
            return null;
        }
        
        // getDefaultUser comes from the base class; the cast requires it to return a UserImpl,
        // whose auth info map is filled below.
        UserImpl user = (UserImpl) getDefaultUser();
        // The unique user id wins when non-empty, so a record with unique id "u-17" and login
        // "anna" gets user id "u-17", while one with an empty unique id gets "anna".
        if (!StringUtil.isNullOrEmpty(data.getUniqueUserId())) {
            // use special user id for SQL users
            user.setUserId(data.getUniqueUserId());
        } else {
            user.setUserId(data.getLoginName());
        }
        
        if (data.getLoginName() != null) {
            user.setUserDisplayName(data.getLoginName());
        }
        
        AuthInfoMap authInfos = user.getAuthInfos();
        
        authInfos.set(IntAuthInfo.ID, data.getId());
        
        if (data.getCustomerId() != null) {
            authInfos.set(StringAuthInfo.CUSTOMER_ID, data.getCustomerId());
        }
        
        if (data.getUniqueUserId() != null) {
            authInfos.set(StringAuthInfo.UNIQUE_USER_ID, data.getUniqueUserId());
        }
        
        if (data.getLoginName() != null) {
            authInfos.set(StringAuthInfo.LOGIN_NAME, data.getLoginName());
        }
        
        // Expiry is judged only when a date exists; a record without one leaves EXPIRED unset
        // rather than false.
        if (data.getExpireDate() != null) {
            authInfos.set(DateAuthInfo.EXPIREDATE, data.getExpireDate());
            // before is strict, so a date equal to the current instant counts as not expired.
            if (data.getExpireDate().before(Date.from(Instant.now()))) {
                authInfos.set(BoolAuthInfo.EXPIRED, true);
            } else {
                authInfos.set(BoolAuthInfo.EXPIRED, false);
            }
        }
        
        // License counts are copied unconditionally, unlike the fields around them, which are set
        // only when non-null.
        authInfos.set(IntAuthInfo.TOTALLICCOUNT, data.getTotalLicCount());
        authInfos.set(IntAuthInfo.LICENSECOUNT, data.getLicCount());
        
        // A record with an IP string is accepted whatever its mail state; without one, an
        // unconfirmed mail address rejects the whole record and no user is built.
        if (data.getIpString() != null) {
            authInfos.set(StringAuthInfo.IPSTRING, data.getIpString());
        } else if (!data.isMailConfirmed()) {
            return null;
        }
        
        if (data.getRegCodes() != null) {
            authInfos.set(StringListAuthInfo.REGCODES, data.getRegCodes());
            // The access type is the first character of the first registration code, so a code
            // "B2044" gives access type "B".
            authInfos.set(StringAuthInfo.ACCESSTYPE, data.getRegCodes().get(0).substring(0, 1));
            
            // Read from configuration on the first record that has registration codes and reused
            // for every later record of this instance, so later configuration changes are not
            // seen.
            if (possibleTypes == null) {
                possibleTypes = getConfiguration().getListEntry(getPropertyPrefix(), 
                        PropertieEntry.SQL_ACCESSTYPES);
            }
            
            // A letter outside the allowed types is replaced by the configured default; with
            // allowed types ["A","B"], a code starting with "C" ends up with the default.
            if (possibleTypes.contains(authInfos.get(StringAuthInfo.ACCESSTYPE))) {
            } else {
                authInfos.set(StringAuthInfo.ACCESSTYPE, getConfiguration().getStringEntry(getPropertyPrefix(), 
                        PropertieEntry.DEFAULT_ACCESSTYPE));
            }
        }
        
        if (data.getPassword() != null) {
            authInfos.set(StringAuthInfo.PASSWORD, data.getPassword());
        }
        
        authInfos.set(BoolAuthInfo.MAIL_CONFIRMED, data.isMailConfirmed());
        
        if (data.getEmail() != null) {
            authInfos.set(StringAuthInfo.EMAIL, data.getEmail());
        }
        
        // Zero means no sub-user, so SUBUSERID stays unset.
        if (data.getSubUserId() != 0) {
            authInfos.set(IntAuthInfo.SUBUSERID, data.getSubUserId());
        }
        
        if (data.isMainUser()) {
            authInfos.set(BoolAuthInfo.MAINUSER, true);

        } else {
            authInfos.set(BoolAuthInfo.MAINUSER, false);
        }

        
        // Every record that gets this far produces a user marked as logged in.
        authInfos.set(BoolAuthInfo.LOGGEDIN, true);

        return user;
    }

    /**
     * See {@link AUserNameFinderAndPasswordAuthenticator#getUser(String, String, boolean)}.
     * @param userNameToCheck {@inheritDoc}
     * @param passwordToCheck {@inheritDoc}
     * @param usernameOnly {@inheritDoc}
     * @return See {@link AUserNameFinderAndPasswordAuthenticator#getUser(String, String, boolean)}.
     */
    @Override
    protected User getUser(String userNameToCheck, String passwordToCheck, boolean usernameOnly) {
        // an empty password is only allowed for username-only lookups
        if (!StringUtil.isNullOrEmpty(userNameToCheck) && (usernameOnly || !StringUtil.isNullOrEmpty(passwordToCheck))) {
            // Without an enhancer, or when no password was given, the raw values are used.
            String decypheredUserName = userNameToCheck;
            String decypheredPassword = passwordToCheck;
            if (enhancer != null) {
                try {
                    // Name and password are decyphered together; if decyphering the password
                    // throws, the name stays decyphered while the password keeps its raw value,
                    // and the lookup goes on with that pair.
                    if (passwordToCheck != null) { // else it can't be decyphered
                        decypheredUserName = enhancer.decypherParam(userNameToCheck);
                        decypheredPassword = enhancer.decypherParam(passwordToCheck);
                    }
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                }
            }
            // Several records can share a login name; they are tried in the order the provider
            // returns them.
            List<IUserData> users = userDataProvider.getUserDataByUserName(decypheredUserName);
            for (IUserData userEntry : users) {
                if (!usernameOnly) {
                    // The first record whose stored password matches exactly is used; if
                    // createUserFromUserData rejects it, null is returned without trying later
                    // records.
                    if (decypheredPassword.equals(userEntry.getPassword())) {
                        return createUserFromUserData(userEntry);
                    }
                } else {
                    // In username-only mode the first record wins without any password check.
                    return createUserFromUserData(userEntry);
                }
            }
            return null;
        } else {
            // Also reached when the user name is empty, not only the password.
            LOGGER.error("empty passwordToCheck");
            return null;
        }
    }
    
    /* (non-Javadoc)
     * @see com.seldetia.solrbrowser.newauth.control.authenticate.AUserNameFinderAndPasswordAuthenticator#authenticate(com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList)
     */
    @Override
    public User authenticate(AuthMessageList authMessageList) {
        // The mail confirmation parameters are consulted only when the regular login yields no
        // user.
        User user = super.authenticate(authMessageList);
        if (user == null) {
            // check for a mail confirmation request
            String userNameToCheck = getParamRead().getParam("confirmMail");
            String codeToCheck = getParamRead().getParam("confirmCode");
            if (userNameToCheck != null) {
                List<IUserData> usersForLoginName = userDataProvider.getUserDataByUserName(userNameToCheck);
                for (IUserData assumedUser : usersForLoginName) {
                    // The expected code depends only on the login name, so it is the same on every
                    // pass; on a match the first record for that name is used, still subject to
                    // the mail and IP checks in createUserFromUserData.
                    if (codeToCheck != null && codeToCheck.equals(userDataProvider.getMailConfirmCode(0, userNameToCheck))) {
                        return createUserFromUserData(assumedUser);
                        
                    }
                }
            }
        }
        // Null when neither login nor mail confirmation matched.
        return user;
    }

    /**
     * SQL get user data / set user data provider
     * @return SQL provider
     */
    public SQLUserDataProvider getUserDataProvider() {
        return userDataProvider;
    }

    /**
     * SQL get user data / set user data provider
     * @param userDataProvider SQL provider
     */
    public void setUserDataProvider(SQLUserDataProvider userDataProvider) {
        this.userDataProvider = userDataProvider;
    }

    public ParamCypherController getEnhancer() {
        return enhancer;
    }

    /**
     * Setting null turns off decyphering in getUser.
     */
    public void setEnhancer(ParamCypherController enhancer) {
        this.enhancer = enhancer;
    }
}
