/*
 * Handles user self-registration, mail confirmation, profile updates and password-reset links for
 * accounts stored through an editable user data provider. registerUser validates the request, then
 * inside a provider transaction creates a blocked user with a random 32-hex activation code and a
 * lastVisitDate of now, and mails that code. checkMailConfirm later accepts the code for three
 * days after lastVisitDate and, once authentication yields a logged-in user, mails an admin
 * notice. sendPasswordMail reuses the same activation and lastVisitDate fields for a reset code,
 * which isShowChangePassword checks against request parameters within five minutes. The provider
 * and auth controller must be set through the setters before use, and all user-facing texts come
 * from configuration under the property prefix.
 */
package com.seldetia.solrbrowser.newauth.control.usermanagement.joomla.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.util.IBaseUrlProvider;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.control.usermanagement.joomla.IEditableUserDataProvider;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.StatusInfo;
import com.seldetia.solrbrowser.newauth.model.usermanagement.joomla.impl.JoomlaUserData;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHIProgrammingUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.email.Email;
import com.seldetia.solrbrowser.util.impl.email.EmailFormat;
import com.seldetia.solrbrowser.util.impl.email.SHIMailUtil;

import java.text.MessageFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class JoomlaUserDataController extends Controller {
    
    /**
     * Used only for debug output of the reset timestamp and the default time zone in
     * sendPasswordMail.
     */
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(JoomlaUserDataController.class);
    
    private static final String PROPERTY_MSG_NO_EMAIL = "MSG.EMAIL.EMPTY";
    private static final String PROPERTY_MSG_NO_EMAIL_DEFAULT = "Bitte geben Sie eine E-Mail-Adresse an.";

    /**
     * Every read, write and transaction goes through this provider; it stays null until
     * setUserDataProvider is called.
     */
    private IEditableUserDataProvider userDataProvider = null;
    /**
     * Optional; when it is null, both mail templates get an empty string for %BASEURL%.
     */
    private IBaseUrlProvider baseUrlProvider = null;
    /**
     * Supplies the current user's auth infos (email and ID) and the authenticate and isLoggedIn
     * calls used after mail confirmation.
     */
    private IAuthController auth = null;
    
    private boolean mailConfirmLogin = false;

    /**
     * Sendet die Bestätigungsmail mit dem Confirm Code an den Anwender.
     */
    protected StatusInfo sendConfirmMail(final String propertyPrefix, final String email, final String mailConfirmCode) {
        // The template path, sender, subject and result texts are read under the passed prefix,
        // but the mail transport settings below are read under getPropertyPrefix() plus
        // "USERREGISTER.MAIL.".
        String content = FileUtil.getFileContent(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MAIL_TEMPLATE_FILEPATH));
        
        // String.replace swaps every occurrence literally, so a template line "Code:
        // %MAILCONFIRMCODE%" becomes "Code: " followed by the 32 hex characters.
        content = content.replace("%EMAIL%", email);
        content = content.replace("%MAILCONFIRMCODE%", mailConfirmCode);
        String baseUrl = "";
        if (getBaseUrlProvider() != null) {
            baseUrl = getBaseUrlProvider().getBaseURL();
        }
        content = content.replace("%BASEURL%", baseUrl);
        
        Email mail = new Email();
        mail.setFromAddress(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MAIL_FROM_ADDRESS));
        mail.setReceiverAddress(email);
        mail.setSubject(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MAIL_SUBJECT));
        mail.setEmailFormat(EmailFormat.TEXT);
        mail.setContent(content);
        // A StatusInfo flagged true carries the error text and one flagged false the success text;
        // callers read the flag, not the message.
        if (!SHIMailUtil.send(mail, getConfiguration(), getPropertyPrefix() + "USERREGISTER.MAIL.")) {
            return new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_ERR_SENDMAIL));
        }

        return new StatusInfo(false, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_OK_SENDMAIL));
    }
    
    /**
     * Überprüft, ob der Mail Confirm Code übereinstimmt.
     */
    public StatusInfo checkMailConfirm(final String email, final String mailConfirmCode) {
        // Always opens and commits its own transaction; the userId of 0 is not read by the lookup,
        // which goes by email only.
        return checkMailConfirm(0, email, mailConfirmCode, true);
    }
    
    /**
     * Überprüft, ob der Mail Confirm Code übereinstimmt.
     */
    protected StatusInfo checkMailConfirm(final int userId, final String email, final String mailConfirmCode, final boolean withTransaction) {
        // Missing input is rejected before any transaction is opened, so this early return needs
        // no commit.
        if (SHIProgrammingUtil.checkForNullOrEmpty(true, email, mailConfirmCode)) {
            return new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_MAILCONFIRM_INVALID_PARAMS));
        }
        // When a transaction is opened here, the finally block commits it on every later exit,
        // including the early returns for an unknown user, an expired code or a wrong code.
        if (withTransaction) {
            getUserDataProvider().beginTransaction();
        }
        
        try {
            /** Daten für die Benutzerdaten*/
            final JoomlaUserData user = getUserDataProvider().getUserByEmail(email);
            // An unknown email gets the same message as a wrong code, so the caller cannot tell
            // which one failed.
            if (user == null) {
                return new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_MAILCONFIRM_INCORRECT_CONFIRM_CODE));
            }
            if (user != null) {
                //Es wurde ein gültiger user gefunden, also jetzt Datum überprüfen
                if (user.getLastVisitDate() != null) {
                    //Wenn es ein Datum gibt, muss geprüft werden, ob die Aktivierung abgelaufen ist
                    final Date activationExpireDate = Date.from(Instant.ofEpochMilli(user.getLastVisitDate().getTime()).plus(3L, ChronoUnit.DAYS)); //immer 3 Tage
                    if (new Date().after(activationExpireDate)) {
                        return new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_ACTIVATION_EXPIRED));
                    }
                }
                final String correctConfirmCode = user.getActivation();
                // The comparison ignores case, so "AB12" entered by the user matches a stored
                // "ab12".
                if (!mailConfirmCode.equalsIgnoreCase(correctConfirmCode)) {
                    return new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_MAILCONFIRM_INCORRECT_CONFIRM_CODE));
                }
            }
            
            // The admin notice is only built for a logged-in user, because getDisplayName looks up
            // the current user by the ID auth info.
            getAuth().authenticate();
            if (getAuth().isLoggedIn()) {
                // The notice goes to the configured admin address with the user's id and an admin
                // activation base URL; this method does not change the user record itself.
                String content = FileUtil.getFileContent(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_NOTICE_MAIL_TEMPLATE_FILEPATH));
                content = content.replace("%CUSTNR%", user.getCustomerNumber());
                content = content.replace("%COMPANY%", user.getCompany());
                content = content.replace("%BASEURL%",  getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MAIL_ADMIN_ACTIVATION_BASEURL));
                content = content.replace("%USERNAME%",  user.getUsername());
                content = content.replace("%NAME%",  getDisplayName());
                content = content.replace("%ID%", "" + user.getId());
                
                Email mail = new Email();
                mail.setFromAddress(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MAIL_FROM_ADDRESS));
                mail.setReceiverAddress(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MAIL_ADMIN_ADDRESS));
                mail.setSubject(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_NOTICE_MAIL_SUBJECT).replace("%NAME%", getDisplayName()));
                mail.setEmailFormat(EmailFormat.TEXT);
                mail.setContent(content);
                // The send result is ignored here, so a failed admin notice still ends in the
                // success status below.
                SHIMailUtil.send(mail, getConfiguration(), getPropertyPrefix() + "USERREGISTER.MAIL.");
            }                        
        } finally {
            if (withTransaction) {
                getUserDataProvider().commitTransaction();
            }
        }
        
        // The message is read under the propertyPrefix field, while the header uses
        // getPropertyPrefix().
        return new StatusInfo(false, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_MAILCONFIRM_CORRECT_CONFIRM_CODE)
                , getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.USERREGISTER_MSG_MAILCONFIRM_CORRECT_CONFIRM_CODE_HEADER));
    }

    /**
     * Gibt an, welche Daten für eine Registrierung benötigt werden
     * @param required
     * @param optional
     * @return
     */
    public List<String> getUserRegisterParams(final boolean required, final boolean optional) {
        // With neither flag set, an immutable empty list is returned, so callers must not add to
        // it.
        if (!required && !optional) {
            return Collections.emptyList();
        }
        
        // Required names come first, then optional ones; a name listed in both configuration
        // entries appears twice.
        final List<String> params = new ArrayList<>();
        if (required) {
            params.addAll(getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.USER_REGISTER_REQUIRED_PARAMS));
        }
        if (optional) {
            params.addAll(getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.USER_REGISTER_OPTIONAL_PARAMS));
        }
        return params;
    }
    
    /**
     * Registriert einen neuen User. Falls keine Parameter übergeben werden, werden keine Operationen ausgeführt
     * @param params
     * @return
     */
    public StatusInfo registerUser(final Map<String, String> params) {
        // A null map fails at once; an empty map fails on the first configured required parameter,
        // or, when none are configured, on the email check below.
        if (params == null) {
            return new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_EMPTY_PARAMS));
        }

        final List<String> requiredParams = getUserRegisterParams(true, false);
        
        for (final String param : requiredParams) {
            // A required parameter counts as missing when it is absent, null or empty.
            if (StringUtil.isNullOrEmpty(params.get(param))) {
                return new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_EMPTY_PARAMS));
            }
        }

        // The transaction is opened only after the checks that need no provider access, so the
        // returns above need no rollback.
        getUserDataProvider().beginTransaction();
        
        try {
            
            // The checks run in the order email format, email uniqueness, username uniqueness,
            // password confirmation; each failure throws with isRollback true, so nothing is
            // saved.
            final String email = params.get("email");
            if (!isEmailValid(email)) {
                throw new UserDataControllerException(true, new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_INVALID_EMAIL)));
            }
            
            if (getUserDataProvider().isEmailExist(email)) {
                throw new UserDataControllerException(true, new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_EMAIL_EXISTS)));
            }
            
            //Dann mal den Usernamen überprüfen
            final List<JoomlaUserData> userLst = getUserDataProvider().getUserDataByUserName(params.get("username"));
            if (userLst != null && userLst.size() > 0) {
                throw new UserDataControllerException(true, new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_REGISTER_USERNAME_EXISTS)));
            }
            
            //Jetzt das Passwort überprüfen
            String password = params.get("password");
            final String passwordConfirm = params.get("passwordConfirm");
            // The match is exact and case-sensitive; the raw password is hashed only after it has
            // passed.
            if (!password.equals(passwordConfirm)) {
                throw new UserDataControllerException(true, new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_REGISTER_ERR_PASSWORDCONFIRM)));
            }
            
            final JoomlaUserData userData = new JoomlaUserData();
            userData.setName(params.get("name"));
            final String userName = params.get("username");
            userData.setUsername(userName);
            userData.setEmail(email);            
            // Hashing runs an external PHP command through JoomlaUtil.hashPassword, so
            // registration time includes a process start.
            password = JoomlaUtil.hashPassword(getConfiguration(), password);
            userData.setPasswordHash(password);
            //Zu Beginn ist jeder User deaktiviert
            userData.setBlock(true);
            userData.setRegisterDate(new Date());
            //Jetzt der Activation-Code, um ihn später zur Aktivierung abzugleichen
            final String activation = StringUtil.getRndHexString(32);
            userData.setActivation(activation);
            userData.setParams("{}");
            userData.setCompany(params.get("company"));
            userData.setCustomerNumber(params.get("custnr"));
            // This timestamp starts the three-day confirmation window checked in checkMailConfirm.
            userData.setLastVisitDate(new Date());
            // An empty customer number becomes "0" so that the numeric check passes; "12a" is
            // rejected with the invalid-number message, while "" is stored as "0".
            if (StringUtil.isNullOrEmpty(userData.getCustomerNumber())) {
                userData.setCustomerNumber("0");
            }
            if (!StringUtil.isNumber(userData.getCustomerNumber())) {
                throw new UserDataControllerException(true, new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_CUSTNR_INVALID)));
            }
            
            if (!getUserDataProvider().saveNewUser(userData)) {
                throw new UserDataControllerException(true, new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_ERR_ACCESSING_PROV)));
            }
            //Dann sollte eine EMail an den Anwender geschickt werden
            sendConfirmMail(getPropertyPrefix(), email, activation);
            
    
        } catch (JoomlaUserDataController.UserDataControllerException e) {
            // Every exception thrown in the try block above sets isRollback to true; the commit
            // branch serves exceptions built with false.
            if (e.isRollback) {
                getUserDataProvider().rollbackTransaction();
            } else {
                getUserDataProvider().commitTransaction();
            }
            return e.statusInfo;
        }
        
        //We got here, so the commit is valid
        getUserDataProvider().commitTransaction();

        // Success carries both a message and a header text for the caller to show.
        return new StatusInfo(false, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_REGISTER_OK), getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_HEADER_REGISTRATION_OK));
    }
    
    /**
     * Ein RegEx für eine gültige AdressPrüfung nutzen. Am besten wäre es, wenn man nur aufs "at" hin prüft, sonst ist die Sache 
     * nur schwer machbar
     * @param email
     * @return
     */
    protected boolean isEmailValid(final String email) {
        if (StringUtil.isNullOrEmpty(email)) return false;
        return email.matches("^\\S+@\\S+\\.\\S+$");
    }
    
    protected IEditableUserDataProvider getUserDataProvider() {
        return userDataProvider;
    }

    /**
     * Needed before any other public method runs, since none of them checks for a null provider.
     */
    public void setUserDataProvider(IEditableUserDataProvider userDataProvider) {
        this.userDataProvider = userDataProvider;
    }
    
    protected IBaseUrlProvider getBaseUrlProvider() {
        return baseUrlProvider;
    }
    /**
     * May stay unset; the mails then carry an empty base URL.
     */
    public void setBaseUrlProvider(IBaseUrlProvider baseUrlProvider) {
        this.baseUrlProvider = baseUrlProvider;
    }
    
    protected IAuthController getAuth() {
        return auth;
    }
    
    public void setAuth(IAuthController auth) {
        this.auth = auth;
    }
    
    /**
     * Trägt den Status und ob die Transaktion zurückgerollt werden soll.
     */
    public class UserDataControllerException extends Exception {
        private static final long serialVersionUID = 1L;
        
        /**
         * Public fields, read directly by the catch blocks in registerUser and updateUser.
         */
        public StatusInfo statusInfo = null;
        public boolean isRollback = false;
        
        /**
         * isRollback decides whether the catching method rolls back or commits, and statusInfo is
         * returned to its caller unchanged; isShowChangePassword throws one with false so that the
         * expiry message reaches its caller.
         */
        public UserDataControllerException(final boolean isRollback, final StatusInfo statusInfo) {
            super();
            this.isRollback = isRollback;
            this.statusInfo = statusInfo;
        }
        
        
    }

    /**
     * Edits the current account within a provider transaction, which is found by the email auth
     * info of the logged-in user, or, when there is none, by the userid request parameter of a
     * reset link.
     */
    public StatusInfo updateUser(final Map<String, String> params) {
        if (params == null) {
            return new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_EMPTY_PARAMS));
        }
        getUserDataProvider().beginTransaction();
        
        try {
            
            final String email = params.get("email");
            if (!isEmailValid(email)) {
                throw new UserDataControllerException(true, new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_INVALID_EMAIL)));
            }
            
            // Reads the auth field directly, the same object getAuth() returns.
            String oldUserMail = auth.getCurrentUser().getAuthInfos().get(StringAuthInfo.EMAIL);
            final JoomlaUserData userData;
            if (oldUserMail == null) {
                // the password mail link names the account by its user id (checked by isShowChangePassword)
                userData = userDataProvider.getUserById(Integer.parseInt(getParam("userid")));
                oldUserMail = userData.getEmail();
            } else {
                userData = userDataProvider.getUserByEmail(oldUserMail);
            }
            
            if (!oldUserMail.equalsIgnoreCase(email) && getUserDataProvider().isEmailExist(email)) {
                throw new UserDataControllerException(true, new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_EMAIL_EXISTS)));
            }
            
            //Jetzt das Passwort überprüfen
            String password = params.get("password");
            final String passwordConfirm = params.get("passwordConfirm");
            // An empty password leaves the stored hash as it is; a non-empty one must equal
            // passwordConfirm exactly.
            if (!StringUtil.isNullOrEmpty(password)) {
                if (!password.equals(passwordConfirm)) {
                    throw new UserDataControllerException(true, new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_REGISTER_ERR_PASSWORDCONFIRM)));
                }
                password = JoomlaUtil.hashPassword(getConfiguration(), password);
                userData.setPasswordHash(password);
            }

            // containsKey means a key present with an empty value clears the field, while an
            // absent key keeps the stored value.
            if (params.containsKey("name")) {
                userData.setName(params.get("name"));
            }
            
            if (params.containsKey("username")) {
                final String userName = params.get("username");
                userData.setUsername(userName);
            }
            // The email is always written, which is why it is validated first even when it has not
            // changed.
            userData.setEmail(email);            
            
            // A failed provider update rolls back, so the in-memory changes above are not
            // persisted.
            if (!getUserDataProvider().updateUser(userData)) {
                throw new UserDataControllerException(true, new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_UPDATE_ERR)));
            }
        } catch (JoomlaUserDataController.UserDataControllerException e) {
            if (e.isRollback) {
                getUserDataProvider().rollbackTransaction();
            } else {
                getUserDataProvider().commitTransaction();
            }
            return e.statusInfo;
        }
        
        //We got here, so the commit is valid
        getUserDataProvider().commitTransaction();

        return new StatusInfo(false, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_UPDATE_OK));
    }
    
    /**
     * Each call does a fresh provider lookup by the ID auth info of the current user, so the
     * getters below always reflect the stored record.
     */
    private JoomlaUserData getCurrentUser() {
        return getUserDataProvider().getUserById(getAuth().getCurrentUser().getAuthInfos().get(IntAuthInfo.ID));
    }

    /**
     * Also fills %NAME% in the admin notice mail of checkMailConfirm.
     */
    public String getDisplayName() {
        return getCurrentUser().getName();
    }

    public String getLoginName() {
        return getCurrentUser().getUsername();
    }

    public String getCompany() {
        return getCurrentUser().getCompany();
    }

    public String getCustomerId() {
        return getCurrentUser().getCustomerNumber();
    }
    
    public String getEmail() {
        return getCurrentUser().getEmail();
    }

    /**
     * Sendet einen ResetLink
     * @return
     */
    public StatusInfo sendPasswordMail() {
        // The address comes from the request parameter, not from the current user.
        final String email = getParam("email");
        if (!isEmailValid(email)) {
            return new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_INVALID_EMAIL));
        }
        JoomlaUserData userData = userDataProvider.getUserByEmail(email);
        
        // Blocked accounts, which includes every freshly registered user, get the same message as
        // unknown addresses.
        if (userData == null || userData.isBlock()) {
            return new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_NO_USER_FOR_MAIL));
        }

        //Zunächst ein neuer ConfirmCode
        final String confirmCode = StringUtil.getRndHexString(32);
        // Overwriting the activation field replaces any previous reset code, so only the most
        // recent link works.
        userData.setActivation(confirmCode);
        
        LOGGER.debug(MessageFormat.format("New lastVisitDate: {0}", new Date()));
        LOGGER.debug(MessageFormat.format("TimeZone is {0}", TimeZone.getDefault()));
        
        // This timestamp starts the five-minute window that isShowChangePassword measures.
        userData.setLastVisitDate(new Date());
        // The code is stored before the mail is sent, so the link is valid as soon as it arrives;
        // a later mail failure does not undo it.
        if (!getUserDataProvider().updateUser(userData)) {
            return new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_UPDATE_ERR));
        }
        
        //Dann kommt das Mailsenden
        String content = FileUtil.getFileContent(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.PASSWORD_MAIL_TEMPLATE_FILEPATH));
        // The user id in the link comes back as the userid parameter read by isShowChangePassword
        // and updateUser.
        content = content.replace("%USERID%", String.valueOf(userData.getId()));
        content = content.replace("%EMAIL%", email);
        content = content.replace("%MAILCONFIRMCODE%", confirmCode);
        String baseUrl = "";
        if (getBaseUrlProvider() != null) {
            baseUrl = getBaseUrlProvider().getBaseURL();
        }
        content = content.replace("%BASEURL%", baseUrl);
        
        final Email mail = new Email();
        mail.setFromAddress(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MAIL_FROM_ADDRESS));
        mail.setReceiverAddress(email);
        mail.setSubject(getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.PASSWORD_MAIL_SUBJECT));
        mail.setEmailFormat(EmailFormat.TEXT);
        mail.setContent(content);
        // Sender and transport settings are shared with the registration mail; only the template
        // and subject differ.
        if (!SHIMailUtil.send(mail, getConfiguration(), getPropertyPrefix() + "USERREGISTER.MAIL.")) {
            return new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_ERR_SENDMAIL));
        }

        return new StatusInfo(false, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_MSG_PASSWORD_FORGOT_SENDMAIL));
    }

    /**
     * Gibt an, ob das Ändern des Passworts angeboten werden sollte oder nicht
     * @return
     * @throws UserDataControllerException
     */
    public boolean isShowChangePassword() throws UserDataControllerException {
        // Returns true only when userid is all digits, the stored activation is non-empty and not
        // expired, and confirmCode matches it; expiry is signalled by an exception with isRollback
        // false instead of false.
        final String userId = getParam("userid");
        // Pattern.matches needs the whole string to be digits, so "42" passes while "42a" or "-1"
        // lead straight to false.
        if (!StringUtil.isNullOrEmpty(userId, true) && Pattern.matches("\\d+", userId)) {
            /** Check for valid offer*/
            final JoomlaUserData user = userDataProvider.getUserById(Integer.parseInt(userId));
            //Empty activation codes never allow a password change
            if (!StringUtil.isNullOrEmpty(user.getActivation(), true)) {
                if (user.getLastVisitDate() != null) {
                    //Wenn es ein Datum gibt, muss geprüft werden, ob der Link abgelaufen ist
                    final Date activationExpireDate = Date.from(Instant.ofEpochMilli(user.getLastVisitDate().getTime()).plus(5L, ChronoUnit.MINUTES)); //für die 5 Minuten, länger sollte die Änderung des Passworts nicht dauern
                    // With the reset mail sent at time T, the link works until T plus 5 minutes
                    // and throws afterwards.
                    if (new Date().after(activationExpireDate)) {
                        throw new UserDataControllerException(false, new StatusInfo(true, getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.USERREGISTER_PASSWORD_FORGOT_EXPIRED)));
                    }
                }
    
                //Now for the confirmCode
                final String activation = getParam("confirmCode");
                // contentEquals is case-sensitive, unlike the equalsIgnoreCase check in
                // checkMailConfirm.
                if (user.getActivation().contentEquals(activation)) {
                    return true;
                }                
            }
        }
        
        return false;
    }

    public String getDefaultHeaderMessage() {
        // Read under getPropertyPrefix(), like the other header texts.
        return getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.USERREGISTER_MSG_HEADER);
    }
}
