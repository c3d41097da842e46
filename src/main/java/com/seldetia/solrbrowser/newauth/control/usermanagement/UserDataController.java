/*
 * Manages self-service account data for logged-in and registering users: e-mail pre-registration
 * with a confirmation code, full registration against a registration code, edits of a single
 * account or of the sub-users of a multi-license account, confirmation of changed addresses and
 * renewal of an expired account. Each public write opens a transaction on the user data provider.
 * Every failure inside that transaction is raised as a UserDataControllerException, whose
 * isRollback flag decides whether the catch rolls back or commits before its StatusInfo is
 * returned. Confirmation codes are stored per sub-user id and address, mailed through
 * sendConfirmMail and checked by checkMailConfirm. The current user is rebuilt from the auth
 * controller's auth infos by getUserData, and login callbacks record which user was last refused
 * for an expired account so renewExpiry can act on it.
 */
package com.seldetia.solrbrowser.newauth.control.usermanagement;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.util.IBaseUrlProvider;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILoginListener;
import com.seldetia.solrbrowser.newauth.control.authenticate.LoginDeniedReason;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutInfo;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.DateAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.ReadOnlyAuthInfoMap;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringListAuthInfo;
import com.seldetia.solrbrowser.newauth.model.usermanagement.IEditableSubUser;
import com.seldetia.solrbrowser.newauth.model.usermanagement.IRegistrationCode;
import com.seldetia.solrbrowser.newauth.model.usermanagement.ISubUser;
import com.seldetia.solrbrowser.newauth.model.usermanagement.IUserData;
import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.StatusInfo;
import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.UserData;
import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.UserDataFactory;
import com.seldetia.solrbrowser.util.impl.DateUtil;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHIProgrammingUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.UserDataUtil;
import com.seldetia.solrbrowser.util.impl.email.Email;
import com.seldetia.solrbrowser.util.impl.email.EmailFormat;
import com.seldetia.solrbrowser.util.impl.email.SHIMailUtil;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Acts as an ILoginListener so the auth side can report successful and denied logins; those
 * callbacks are what fill lastAccountExpiredUser.
 */
public class UserDataController extends Controller implements ILoginListener {
  
  private static final ISHILogger LOGGER = ShiLoggerFactory
      .getLogger(UserDataController.class);

  /**
   * Source of the numeric mail confirmation codes generated in registerEmail, saveSingleUserData
   * and saveSubUsers.
   */
  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * Every configuration key is the fully qualified class name plus a dot, so for example the
   * empty-address message is read from the key ending in ".MSG.EMAIL.EMPTY"; each *_DEFAULT
   * constant is the text used when its key is not configured.
   */
  private static final String PROPERTY_PREFIX = UserDataController.class.getName() + ".";
  
  private static final String PROPERTY_MSG_NO_EMAIL = PROPERTY_PREFIX + "MSG.EMAIL.EMPTY";
  private static final String PROPERTY_MSG_NO_EMAIL_DEFAULT = "Bitte geben Sie eine E-Mail-Adresse an."; 
  private static final String PROPERTY_MSG_INVALID_EMAIL = PROPERTY_PREFIX + "MSG.EMAIL.INVALID";
  private static final String PROPERTY_MSG_INVALID_EMAIL_DEFAULT = "Die angegebene E-Mail-Adresse ist ungültig.";
  private static final String PROPERTY_MSG_INVALID_SUBUSER_EMAIL = PROPERTY_PREFIX + "MSG.EMAIL.SUBUSER.INVALID";
  /**
   * The %SUBUSERINDEX% placeholder is replaced by getSubUserMessage with the one-based row number
   * of the offending sub-user.
   */
  private static final String PROPERTY_MSG_INVALID_SUBUSER_EMAIL_DEFAULT = "Die angegebene Email-Adresse für Benutzer %SUBUSERINDEX% ist ungültig.";
  private static final String PROPERTY_MSG_EMAIL_EXISTS = PROPERTY_PREFIX + "MSG.EMAIL.EXISTS";
  private static final String PROPERTY_MSG_EMAIL_EXISTS_DEFAULT = "Diese E-Mail-Adresse existiert bereits.";
  private static final String PROPERTY_MSG_SUBUSER_EMAIL_EXISTS = PROPERTY_PREFIX + "MSG.EMAIL.SUBUSER.EXISTS";
  private static final String PROPERTY_MSG_SUBUSER_EMAIL_EXISTS_DEFAULT = "Die angegebene E-Mail-Adresse für Benutzer %SUBUSERINDEX% existiert bereits.";
  private static final String PROPERTY_MSG_ERR_ACCESSING_PROV = PROPERTY_PREFIX + "MSG.ERR_ACCESSING_PROV";
  private static final String PROPERTY_MSG_ERR_ACCESSING_PROV_DEFAULT = "Beim Zugriff auf die Benutzerdaten ist ein unerwarteter Fehler aufgetreten.";
  private static final String PROPERTY_MSG_OLD_MAIL = PROPERTY_PREFIX + "MSG.ERR_OLD_MAIL";
  private static final String PROPERTY_MSG_OLD_MAIL_DEFAULT = "Die eingegebene E-Mail-Adresse ist gleich der aktuellen Email-Adresse.";
  private static final String PROPERTY_MSG_ERR_SENDMAIL = PROPERTY_PREFIX + "MSG.ERR_SENDMAIL";
  private static final String PROPERTY_MSG_ERR_SENDMAIL_DEFAULT = "Beim Versenden der E-Mail ist ein unerwarteter Fehler aufgetreten.";
  private static final String PROPERTY_MSG_OK_SENDMAIL = PROPERTY_PREFIX + "MSG.OK_SENDMAIL";
  private static final String PROPERTY_MSG_OK_SENDMAIL_DEFAULT = "Es wurde eine E-Mail an die angegebene Adresse versendet. Bitte bestätigen Sie mit dem darin enthaltenen Link.";
  private static final String PROPERTY_MSG_OK_MULTI_SENDMAIL = PROPERTY_PREFIX + "MSG.OK_MULTI_SENDMAIL";
  private static final String PROPERTY_MSG_OK_MULTI_SENDMAIL_DEFAULT = "Es wurde eine E-Mail an die geänderten E-Mail-Adressen versendet. Diese müssen mit dem darin enthaltenen Link bestätigt werden.";
  /**
   * Mail prefixes are joined with the three postfixes below, so each mail kind reads its own
   * template path, sender and subject, e.g. the key ending in ".MAIL_NEW.SUBJECT" for the
   * pre-registration mail.
   */
  private static final String PROPERTY_PREFIX_MAIL_NEW = PROPERTY_PREFIX + "MAIL_NEW.";
  private static final String PROPERTY_PREFIX_MAIL_CHANGE = PROPERTY_PREFIX + "MAIL_CHANGE.";
  private static final String PROPERTY_PREFIX_SUBUSER_MAIL_CHANGE = PROPERTY_PREFIX + "SUBUSER_MAIL_CHANGE.";
  private static final String PROPERTY_PREFIX_SUBUSER_MAIL_NEW = PROPERTY_PREFIX + "SUBUSER_MAIL_NEW.";
  private static final String PROPERTY_POSTFIX_MAIL_FROM_ADDRESS = "FROMADRESS";
  private static final String PROPERTY_POSTFIX_MAIL_TEMPLATE_FILEPATH = "TEMPLATE_FILEPATH";
  private static final String PROPERTY_POSTFIX_MAIL_SUBJECT = "SUBJECT";
  /**
   * Shared fallback subject for every mail kind whose own SUBJECT key is missing; the template
   * path and sender keys have no fallback here.
   */
  private static final String PROPERTY_MAIL_SUBJECT_DEFAULT = "Bitte bestätigen Sie Ihre Email-Adresse.";
  private static final String PROPERTY_MSG_MAILCONFIRM_INVALID_PARAMS = PROPERTY_PREFIX + "MSG.MAILCONFIRM.INVALID_PARAMS";
  private static final String PROPERTY_MSG_MAILCONFIRM_INVALID_PARAMS_DEFAULT = "Ungültige Parameter.";
  private static final String PROPERTY_MSG_MAILCONFIRM_INCORRECT_CONFIRM_CODE = PROPERTY_PREFIX + "MSG.MAILCONFIRM.INCORRECT_CONFIRM_CODE";
  private static final String PROPERTY_MSG_MAILCONFIRM_INCORRECT_CONFIRM_CODE_DEFAULT = "Falscher Bestätigungscode.";
  private static final String PROPERTY_MSG_MAILCONFIRM_CORRECT_CONFIRM_CODE = PROPERTY_PREFIX + "MSG.MAILCONFIRM.CORRECT_CONFIRM_CODE";
  private static final String PROPERTY_MSG_MAILCONFIRM_CORRECT_CONFIRM_CODE_DEFAULT = "Korrekter Bestätigungscode.";
  private static final String PROPERTY_MSG_MAILCONFIRM_USER_NOT_FOUND = PROPERTY_PREFIX + "MSG.MAILCONFIRM.USER_NOT_FOUND";
  private static final String PROPERTY_MSG_MAILCONFIRM_USER_NOT_FOUND_DEFAULT = "Der Benutzer konnte nicht gefunden werden.";
  private static final String PROPERTY_MSG_EMPTY_PARAMS = PROPERTY_PREFIX + "MSG.EMPTY_PARAMS";
  private static final String PROPERTY_MSG_EMPTY_PARAMS_DEFAULT = "Bitte füllen Sie alle Felder aus.";
  private static final String PROPERTY_MSG_REGISTER_ERR_PASSWORDCONFIRM = PROPERTY_PREFIX + "MSG.REGISTER.ERR.PASSWORDCONFIRM";
  private static final String PROPERTY_MSG_REGISTER_ERR_PASSWORDCONFIRM_DEFAULT = "Passwortbestätigung stimmt nicht mit Passwort überein.";
  private static final String PROPERTY_MSG_REGISTER_INVALID_REGCODE = PROPERTY_PREFIX + "MSG.REGISTER.INVALID_REGCODE";
  private static final String PROPERTY_MSG_REGISTER_INVALID_REGCODE_DEFAULT = "Ungültiger Registrierungscode.";
  private static final String PROPERTY_MSG_REGISTER_USED_REGCODE = PROPERTY_PREFIX + "MSG.REGISTER.USED_REGCODE";
  private static final String PROPERTY_MSG_REGISTER_USED_REGCODE_DEFAULT = "Dieser Registrierungscode wurde bereits verwendet.";
  private static final String PROPERTY_MSG_REGISTER_EXPIRED_REGCODE = PROPERTY_PREFIX + "MSG.REGISTER.EXPIRED_REGCODE";
  private static final String PROPERTY_MSG_REGISTER_EXPIRED_REGCODE_DEFAULT = "Die Gültigkeit dieses Registrierungscodes ist bereits abgelaufen.";
  private static final String PROPERTY_MSG_REGISTER_USERNAME_EXISTS = PROPERTY_PREFIX + "MSG.REGISTER.USERNAME_EXISTS";
  private static final String PROPERTY_MSG_REGISTER_USERNAME_EXISTS_DEFAULT = "Der Benutzername existiert bereits.";
  /**
   * License count given to a user created by registerUser; it is written to both licCount and
   * totalLicCount.
   */
  private static final String PROPERTY_NEW_USER_LIC_COUNT = PROPERTY_PREFIX + "NEW_USER.LIC_COUNT";
  private static final int PROPERTY_NEW_USER_LIC_COUNT_DEFAULT = 1;
  private static final String PROPERTY_NEW_USER_EXPIRE_TIME_DAYS = PROPERTY_PREFIX + "NEW_USER.EXPIRE_TIME.DAYS";
  /**
   * A negative day count, as in this default, makes getNewUserExpireDate return null, so new users
   * get no expiry from configuration.
   */
  private static final int PROPERTY_NEW_USER_EXPIRE_TIME_DAYS_DEFAULT = -1;
  private static final String PROPERTY_MSG_REGISTER_OK = PROPERTY_PREFIX + "MSG.REGISTER.OK";
  private static final String PROPERTY_MSG_REGISTER_OK_DEFAULT = "Registrierung erfolgreich abgeschlossen.";
  /**
   * When true, the e-mail address serves as login name: login-name inputs are ignored on save and
   * a confirmed or taken-over address is copied into the login name.
   */
  private static final String PROPERTY_IS_EMAIL_USERNAME = PROPERTY_PREFIX + "IS_EMAIL_USERNAME";
  private static final boolean PROPERTY_IS_EMAIL_USERNAME_DEFAULT = false;  
  private static final String PROPERTY_MSG_CHANGE_OK = PROPERTY_PREFIX + "MSG.CHANGE.OK";
  private static final String PROPERTY_MSG_CHANGE_OK_DEFAULT = "Benutzerdaten erfolgreich gespeichert.";
  private static final String PROPERTY_MSG_MULTI_CHANGE_OK = PROPERTY_PREFIX + "MSG.MULTI_CHANGE.OK";
  private static final String PROPERTY_MSG_MULTI_CHANGE_OK_DEFAULT = "Benutzerdaten erfolgreich gespeichert.";
  private static final String PROPERTY_MSG_MAIL_CHANGE_OK = PROPERTY_PREFIX + "MSG.MAIL_CHANGE.OK";
  private static final String PROPERTY_MSG_MAIL_CHANGE_OK_DEFAULT = "Ihre E-Mail-Adresse wurde erfolgreich geändert.";
  private static final String PROPERTY_MSG_CANNOT_DELETE_MAINUSER = PROPERTY_PREFIX + "MSG.CANNOT_DELETE_MAINUSER";
  private static final String PROPERTY_MSG_CANNOT_DELETE_MAINUSER_DEFAULT = "Der Hauptbenutzer kann nicht gelöscht werden.";
  private static final String PROPERTY_MSG_EMPTY_SUBUSER_PARAMS = PROPERTY_PREFIX + "MSG.EMPTY_SUBUSER_PARAMS";
  private static final String PROPERTY_MSG_EMPTY_SUBUSER_PARAMS_DEFAULT = "Bitte füllen Sie alle Felder für Benutzer %SUBUSERINDEX% aus.";
  private static final String PROPERTY_MSG_NO_SUBUSER_EDIT = PROPERTY_PREFIX + "MSG.NO_SUBUSER_EDIT";
  /**
   * Both %EMAIL% occurrences are replaced by the main user's address in getSubUserEditMessage.
   */
  private static final String PROPERTY_MSG_NO_SUBUSER_EDIT_DEFAULT = "Bitte wenden Sie sich zum Ändern Ihrer Benutzerdaten an Ihren Hauptbenutzer: <a href=\"mailto:%EMAIL%\">%EMAIL%</a>";
  private static final String PROPERTY_MSG_REGCODE_OK = PROPERTY_PREFIX + "MSG.REGCODE.OK";
  private static final String PROPERTY_MSG_REGCODE_OK_DEFAULT = "Registrierungscode erfolgreich gesetzt.";
  /**
   * This key has no default of its own; renewExpiry falls back to the default text of the
   * registration-code-set message.
   */
  private static final String PROPERTY_MSG_REGCODE_RENEWAL_OK = PROPERTY_PREFIX + "MSG.REGCODE.RENEWAL.OK";
  /**
   * Set by onLoginDenied only for an expired account and cleared by any other login result;
   * renewExpiry prefers this user over the logged-in one.
   */
  private IUserData lastAccountExpiredUser = null;
  
  private IEditableUserDataProvider userDataProvider = null;
  private IBaseUrlProvider baseUrlProvider = null;
  private IUserDataFactory userDataFactory = null;
  private IAuthController auth = null;
  
  private boolean mailConfirmLogin = false;
    
  /**
   * This method is for validating an email address if only an email address
   * should be saved and sends a confirmation mail to it.
   */
  public StatusInfo registerEmail(String email) {

    String sMailConfirmCode;
    
    // Empty and malformed input return an error status before any transaction is opened, so
    // nothing needs rolling back.
    if(StringUtil.isNullOrEmpty(email)) {
      return new StatusInfo(true, this.getConfiguration().getString(
          PROPERTY_MSG_NO_EMAIL, PROPERTY_MSG_NO_EMAIL_DEFAULT));
    }
    if(!this.isEmailValid(email)) {
      return new StatusInfo(true, this.getConfiguration().getString(
          PROPERTY_MSG_INVALID_EMAIL, PROPERTY_MSG_INVALID_EMAIL_DEFAULT));
    }
    
    try {
    
      this.getUserDataProvider().beginTransaction();
      
      // The address must not belong to an existing account; the exception is caught below and
      // triggers a rollback.
      if(this.getUserDataProvider().isEmailExist(email)) {
        throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
            PROPERTY_MSG_EMAIL_EXISTS, PROPERTY_MSG_EMAIL_EXISTS_DEFAULT)));
      }
      
      // get mail confirm code or create if none exists
      sMailConfirmCode = this.getUserDataProvider().getMailConfirmCode(0, email);
      // A pending code for the same address is reused, so requesting the mail twice sends the same
      // code; sub-user id 0 marks a pre-registration not yet tied to a user.
      if(StringUtil.isNullOrEmpty(sMailConfirmCode)) {
        // Draws a number from 0 to Integer.MAX_VALUE - 1 and fills it with '0' up to ten
        // characters, the digit count of 2147483647; for example 4711 ends up ten characters long
        // with six added zeros.
        sMailConfirmCode = StringUtil.fillUpToLength("" + RANDOM.nextInt(Integer.MAX_VALUE), ("" + Integer.MAX_VALUE).length(), '0', true);
        // save email to confirm
        if(!this.getUserDataProvider().saveMailToConfirm(0, email, sMailConfirmCode)) {
          LOGGER.error("registerEmail: !saveMailToConfirm(null, \"" + email + "\")");
          throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
              PROPERTY_MSG_ERR_ACCESSING_PROV, PROPERTY_MSG_ERR_ACCESSING_PROV_DEFAULT)));
        }
      }
      
    } catch(UserDataControllerException e) {
      // Every exception thrown in this try sets isRollback, so any failure undoes the pending-mail
      // record.
      if(e.isRollback) {
        this.getUserDataProvider().rollbackTransaction();
      } else {
        this.getUserDataProvider().commitTransaction();
      }
      return e.statusInfo;
    }
    
    // The code is committed before the mail is sent, so a failed send still leaves the code stored
    // and a retry reuses it.
    this.getUserDataProvider().commitTransaction();
        
    // send mail
    return this.sendConfirmMail(PROPERTY_PREFIX_MAIL_NEW, null, email, sMailConfirmCode);
  }
  
  /**
   * Builds a plain-text confirmation mail from the template whose path is read under the given
   * prefix, fills its placeholders and sends it; the returned status is an error only when sending
   * reports failure, and no transaction is touched here.
   */
  protected StatusInfo sendConfirmMail(String sMailPropertyPrefix, String sSubUserId, String sEmail, String sMailConfirmCode) {
    String sContent = FileUtil.getFileContent(this.getConfiguration().getString(
        sMailPropertyPrefix + PROPERTY_POSTFIX_MAIL_TEMPLATE_FILEPATH));
    // The placeholders %EMAIL%, %MAILCONFIRMCODE%, %SUBUSERID% and %BASEURL% are what a template
    // uses to build the confirmation link later handled by registration or confirmMailChange.
    sContent = sContent.replace("%EMAIL%", sEmail);
    sContent = sContent.replace("%MAILCONFIRMCODE%", sMailConfirmCode);
    sContent = sContent.replace("%SUBUSERID%", StringUtil.getStringInstance(sSubUserId));
    String sBaseURL = "";
    // Without a base-URL provider, %BASEURL% is replaced by an empty string.
    if(this.getBaseUrlProvider() != null) {
      sBaseURL = this.getBaseUrlProvider().getBaseURL();
    }
    sContent = sContent.replace("%BASEURL%", sBaseURL);
    
    Email mail = new Email();
    mail.setFromAddress(this.getConfiguration().getString(sMailPropertyPrefix + PROPERTY_POSTFIX_MAIL_FROM_ADDRESS));
    mail.setReceiverAddress(sEmail);
    mail.setSubject(this.getConfiguration().getString(sMailPropertyPrefix + PROPERTY_POSTFIX_MAIL_SUBJECT,
        PROPERTY_MAIL_SUBJECT_DEFAULT));
    mail.setEmailFormat(EmailFormat.TEXT);
    mail.setContent(sContent);
    
    // send mail
    if(!SHIMailUtil.send(mail, this.getConfiguration(), PROPERTY_PREFIX)) {
      // Reached when SHIMailUtil.send, which is handed the class-wide PROPERTY_PREFIX rather than
      // the mail-kind prefix, returns false.
      return new StatusInfo(true, this.getConfiguration().getString(
          PROPERTY_MSG_ERR_SENDMAIL, PROPERTY_MSG_ERR_SENDMAIL_DEFAULT));
    }
    
    return new StatusInfo(false, this.getConfiguration().getString(
        PROPERTY_MSG_OK_SENDMAIL, PROPERTY_MSG_OK_SENDMAIL_DEFAULT));
  }
  
  /**
   * Public entry for pre-registration codes: checks against sub-user id 0 and opens its own short
   * transaction for the lookup.
   */
  public StatusInfo checkMailConfirm(String sEmail, String sMailConfirmCode) {
    return this.checkMailConfirm(0, sEmail, sMailConfirmCode, true);
  }
  
  /**
   * Compares the given code with the stored one for this sub-user id and address; bWithTransaction
   * must be false when the caller already holds an open transaction, as registerUser and
   * confirmMailChange do.
   */
  protected StatusInfo checkMailConfirm(int subUserId, String sEmail, String sMailConfirmCode, boolean bWithTransaction) {
    
    // check parameters
    if(SHIProgrammingUtil.checkForNullOrEmpty(true, sEmail, sMailConfirmCode)) {
      // A null or empty address or code fails early with the invalid-parameters message, before
      // any provider call.
      return new StatusInfo(true, this.getConfiguration().getString(
          PROPERTY_MSG_MAILCONFIRM_INVALID_PARAMS, PROPERTY_MSG_MAILCONFIRM_INVALID_PARAMS_DEFAULT));
    }
    
    // check mail confirm code
    String sCorrectConfirmCode;
    if(bWithTransaction) {
      this.getUserDataProvider().beginTransaction();
    }
    sCorrectConfirmCode = this.getUserDataProvider().getMailConfirmCode(
        subUserId, sEmail);
    if(bWithTransaction) {
      this.getUserDataProvider().commitTransaction();
    }
    // equalsIgnoreCase returns false for a null stored code, so an address with no pending
    // confirmation reads as a wrong code; letter case in the code is not significant.
    if(!sMailConfirmCode.equalsIgnoreCase(sCorrectConfirmCode)) {
      return new StatusInfo(true, this.getConfiguration().getString(
          PROPERTY_MSG_MAILCONFIRM_INCORRECT_CONFIRM_CODE, PROPERTY_MSG_MAILCONFIRM_INCORRECT_CONFIRM_CODE_DEFAULT));
    }
    
    return new StatusInfo(false, this.getConfiguration().getString(
        PROPERTY_MSG_MAILCONFIRM_CORRECT_CONFIRM_CODE, PROPERTY_MSG_MAILCONFIRM_CORRECT_CONFIRM_CODE_DEFAULT));
  }
  
  /**
   * Completes a registration: validates inputs and the mailed code, then either creates a new main
   * user from a valid registration code or claims an existing user record that already carries
   * that code but has no login name. Every failure rolls back the single transaction opened here.
   */
  public StatusInfo registerUser(String sRegistrationCode, String sEmail,
      String sMailConfirmCode, String loginName, String password,
      String passwordConfirm) {
    IUserData userData;
    
    if(SHIProgrammingUtil.checkForNullOrEmpty(true, sRegistrationCode, sEmail,
        sMailConfirmCode, loginName, password, passwordConfirm)) {
      // Any missing field returns before the transaction starts.
      return new StatusInfo(true, this.getConfiguration().getString(
          PROPERTY_MSG_EMPTY_PARAMS, PROPERTY_MSG_EMPTY_PARAMS_DEFAULT));
    }
    
    this.getUserDataProvider().beginTransaction();
    try {
      // check email
      if(!this.isEmailValid(sEmail)) {
        throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
            PROPERTY_MSG_INVALID_EMAIL, PROPERTY_MSG_INVALID_EMAIL_DEFAULT)));
      }
      if(this.getUserDataProvider().isEmailExist(sEmail)) {
        throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
            PROPERTY_MSG_EMAIL_EXISTS, PROPERTY_MSG_EMAIL_EXISTS_DEFAULT)));
      }
      // check mail confirm code
      StatusInfo status = this.checkMailConfirm(0, sEmail, sMailConfirmCode, false);
      // The code check runs inside this method's transaction, which is why the false flag was
      // passed.
      if(status.isError()) {
        throw new UserDataControllerException(true, status);
      }
      
      // check username
      this.checkUserNameFree(loginName);
      
      // checkUserNameFree above throws on a taken name, which the catch turns into a rollback; the
      // password pair is compared only after that.
      if(!password.equals(passwordConfirm)) {
        throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
            PROPERTY_MSG_REGISTER_ERR_PASSWORDCONFIRM, PROPERTY_MSG_REGISTER_ERR_PASSWORDCONFIRM_DEFAULT)));
      }
      
      // Decides between saveNewUser and updateUser further down.
      boolean bNew = true;
      // check registrationCode
      userData = this.getUserDataFactory().getNewUserData();
      // On success processRegistrationCode has already stored the code and expiry on userData and,
      // for a single-use code, marked the code invalid within this transaction.
      status = this.processRegistrationCode(userData, sRegistrationCode);
      if(status.isError()) {
        bNew = false;
        // A failed code may still name an existing user record holding that code string; such a
        // record is reused only while its login name is empty.
        userData = this.getUserDataProvider().getUserDataByregCodeString(sRegistrationCode);
        if(userData == null) {
          // Neither a usable code nor a matching record: the original code error is returned.
          throw new UserDataControllerException(true, status);
        }
        else if(userData.getLoginName() != null && !userData.getLoginName().isEmpty()) {
          throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
              PROPERTY_MSG_REGISTER_USED_REGCODE, PROPERTY_MSG_REGISTER_USED_REGCODE_DEFAULT)));
        }
      }
      
      // These values also overwrite a reused record; loginName serves as both unique id and login
      // name, and the registrant always becomes a main user.
      userData.setEmail(sEmail);
      userData.setPassword(password);
      userData.setUniqueUserId(loginName);
      userData.setLoginName(loginName);
      userData.setMainUser(true);
      
      if(bNew) {
        // Only a brand-new user gets license counts from configuration; a reused record keeps its
        // own. With the key unset, both counts become 1.
        int iLic = this.getConfiguration().getInt(PROPERTY_NEW_USER_LIC_COUNT, PROPERTY_NEW_USER_LIC_COUNT_DEFAULT);
        userData.setLicCount(iLic);
        userData.setTotalLicCount(iLic);
    
        if(!this.getUserDataProvider().saveNewUser(userData)) {
          throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
              PROPERTY_MSG_ERR_ACCESSING_PROV, PROPERTY_MSG_ERR_ACCESSING_PROV_DEFAULT)));
        }
        
        // Authenticates again through the auth controller once the new user is saved.
        this.auth.authenticate();
        
        // The pending pre-registration for this address is removed only in this branch; the
        // reused-record branch leaves it in place.
        this.getUserDataProvider().deleteMailToConfirm(0, sEmail);
      }
      else {
        if(!this.getUserDataProvider().updateUser(userData)) {
          throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
              PROPERTY_MSG_ERR_ACCESSING_PROV, PROPERTY_MSG_ERR_ACCESSING_PROV_DEFAULT)));
        }
      }
    } catch(UserDataControllerException e) {
      if(e.isRollback) {
        this.getUserDataProvider().rollbackTransaction();
      } else {
        this.getUserDataProvider().commitTransaction();
      }
      return e.statusInfo;
    }
    
    // Reached only when nothing was thrown, so success always commits.
    this.getUserDataProvider().commitTransaction();
    
    return new StatusInfo(false, this.getConfiguration().getString(
        PROPERTY_MSG_REGISTER_OK, PROPERTY_MSG_REGISTER_OK_DEFAULT));
  }
  
  /**
   * Validates a registration code and, when valid, attaches it and its expiry to userData;
   * failures come back as an error status rather than an exception, so callers decide what a
   * failure means.
   */
  protected StatusInfo processRegistrationCode(IUserData userData, String sRegistrationCode) {
    Date expireDate;
    
    // A null target yields the provider-access error without touching the code.
    if(userData == null) {
      return new StatusInfo(true, this.getConfiguration().getString(
          PROPERTY_MSG_ERR_ACCESSING_PROV, PROPERTY_MSG_ERR_ACCESSING_PROV_DEFAULT));
    }
    
    // Spaces are removed, so "AB 12 CD" is looked up and stored as "AB12CD".
    sRegistrationCode = StringUtil.getStringInstance(sRegistrationCode).
        replace(" ", "");
    
    // The lookup happens before the empty check; an empty code still reaches the provider but then
    // fails with the invalid-code message.
    IRegistrationCode savedCode = this.getUserDataProvider().getRegistrationCode(sRegistrationCode);
    
    if(StringUtil.isNullOrEmpty(sRegistrationCode) || savedCode == null) {
      return new StatusInfo(true, this.getConfiguration().getString(
          PROPERTY_MSG_REGISTER_INVALID_REGCODE, PROPERTY_MSG_REGISTER_INVALID_REGCODE_DEFAULT));
    }
    // An invalidated code is reported as already used.
    if(!savedCode.getIsValid()) {
      return new StatusInfo(true, this.getConfiguration().getString(
              PROPERTY_MSG_REGISTER_USED_REGCODE, PROPERTY_MSG_REGISTER_USED_REGCODE_DEFAULT));
    }
    expireDate = savedCode.getExpiry();    
    // A code without its own expiry falls back to the configured new-user expiry, which may itself
    // be null.
    if(expireDate == null) {
      expireDate = this.getNewUserExpireDate();
    }
    else {
      // Only a code with an explicit expiry in the past is refused.
      if(expireDate.before(new Date())) {
        return new StatusInfo(true, this.getConfiguration().getString(
            PROPERTY_MSG_REGISTER_EXPIRED_REGCODE, PROPERTY_MSG_REGISTER_EXPIRED_REGCODE_DEFAULT));
      }
    }
    
    // Single-use codes are marked invalid at once so a second registration sees them as used,
    // while multi codes stay valid; if that update fails, userData is left unchanged.
    if(!savedCode.isMultiCode()) {
      savedCode.setIsValid(false);
      if(!getUserDataProvider().updateRegistrationCode(savedCode)) {
        return new StatusInfo(true, this.getConfiguration().getString(
            PROPERTY_MSG_ERR_ACCESSING_PROV, PROPERTY_MSG_ERR_ACCESSING_PROV_DEFAULT));
      }
    }
    // The space-stripped form of the code is what gets stored on the user.
    userData.addRegCode(sRegistrationCode);
    userData.setExpireDate(expireDate);
    
    return new StatusInfo(false, this.getConfiguration().getString(
        PROPERTY_MSG_REGCODE_OK, PROPERTY_MSG_REGCODE_OK_DEFAULT));
  }
  
  /**
   * Turns the configured day count into an expiry date for new users, or null when the count is
   * negative.
   */
  protected Date getNewUserExpireDate() {
    int iExpireTimeDays = this.getConfiguration().getInt(
        PROPERTY_NEW_USER_EXPIRE_TIME_DAYS, PROPERTY_NEW_USER_EXPIRE_TIME_DAYS_DEFAULT);
    
    if(iExpireTimeDays < 0) {
      return null;
    }
    
    // Starts from now, adds the configured days through DateUtil and then moves the result to
    // midnight; with 30 configured the date lies 30 days ahead, with 0 it stays on today.
    Date expireDate = new Date();
    DateUtil.addToDateDirect(expireDate, 0, 0, iExpireTimeDays);
    DateUtil.setDateToMidnight(expireDate, true);
    
    return expireDate;
  }
  
  protected boolean isEmailValid(String email) {
    if(StringUtil.isNullOrEmpty(email)) {
      return false;
    }
    
    return email.matches("^\\S+@\\S+\\.\\S+$");
  }
  
  /**
   * Throws a rollback exception when any user already has this login name; a null or empty result
   * counts as free.
   */
  private void checkUserNameFree(String loginName) throws UserDataControllerException {
    List<IUserData> userLst = this.getUserDataProvider().getUserDataByUserName(loginName);
    if(userLst != null && userLst.size() > 0) {
      throw new UserDataControllerException(true, new StatusInfo(true, this
          .getConfiguration().getString(PROPERTY_MSG_REGISTER_USERNAME_EXISTS,
              PROPERTY_MSG_REGISTER_USERNAME_EXISTS_DEFAULT)));
    }
  }
  
  /**
   * True for any current user that has a login name, which excludes users identified without one.
   */
  public boolean isUserDataEditAvailable() {
    IUserData userData = this.getCurrentUserData();
    if(userData != null && !StringUtil.isNullOrEmpty(userData.getLoginName())) {
      return true;
    }
    return false;
  }
  
  /**
   * Same condition as isSubUserEditAllowed: a named main user with more than one license in total.
   */
  public boolean isMultiUserDataEdit() {
    IUserData userData = this.getCurrentUserData();
    if(userData != null && !StringUtil.isNullOrEmpty(userData.getLoginName()) &&
        userData.getTotalLicCount() > 1 && userData.isMainUser()) {
      return true;
    }
    return false;
  }
  
  /**
   * Rebuilds the data from the auth controller's current user on every call, so changes to the
   * auth infos show up at once.
   */
  public IUserData getCurrentUserData() {
    return getUserData(this.auth.getCurrentUser());
  }

  /**
   * The user data of a user of the user database, e.g. the current one or one refused at the login; null for other
   * users, and for a customer of the IP login without a login name (no sub-user), whose values are not all set.
   */
  public static IUserData getUserData(User user) {
    // After the two id checks below, all other fields are copied from the auth infos without
    // presence checks.
    ReadOnlyAuthInfoMap authInfos = user.getAuthInfos();
    IUserData data = new UserData();
    if(!authInfos.contains(IntAuthInfo.ID) || !authInfos.contains(IntAuthInfo.SUBUSERID)) {
      return null;
    }
    data.setId(
        authInfos.get(IntAuthInfo.ID));
    data.setLoginName(
        authInfos.get(StringAuthInfo.LOGIN_NAME));
    data.setUniqueUserId(
        authInfos.get(StringAuthInfo.UNIQUE_USER_ID));
    data.setCustomerId(
        authInfos.get(StringAuthInfo.CUSTOMER_ID));
    data.setTotalLicCount(
        authInfos.get(IntAuthInfo.TOTALLICCOUNT));
    data.setLicCount(
        authInfos.get(IntAuthInfo.LICENSECOUNT));
    data.setExpireDate(
        authInfos.get(DateAuthInfo.EXPIREDATE));
    data.setIpString(
        authInfos.get(StringAuthInfo.IPSTRING));
    data.setRegCodes(
        authInfos.get(StringListAuthInfo.REGCODES));
    data.setPassword(
        authInfos.get(StringAuthInfo.PASSWORD));
    data.setEmail(
        authInfos.get(StringAuthInfo.EMAIL));
    data.setSubUserId(
        authInfos.get(IntAuthInfo.SUBUSERID));
    data.setMailConfirmed(
        authInfos.get(BoolAuthInfo.MAIL_CONFIRMED));
    data.setMainUser(
        authInfos.get(BoolAuthInfo.MAINUSER));
    
    return data;
  }
  
  /**
   * Edits the logged-in user's own account. A call changes at most one of password or e-mail: a
   * differing password is saved and returned at once, otherwise a differing address starts a
   * confirmation, otherwise nothing changes. Every outcome leaves through
   * UserDataControllerException, so the catch always closes the transaction.
   */
  public StatusInfo saveSingleUserData(String loginName, String email, String password,
      String passwordConfirm) {
    IUserData userData;
    
    if(SHIProgrammingUtil.checkForNullOrEmpty(true, loginName, email, password,
        passwordConfirm)) {
      return new StatusInfo(true, this.getConfiguration().getString(
          PROPERTY_MSG_EMPTY_PARAMS, PROPERTY_MSG_EMPTY_PARAMS_DEFAULT));
    }
    
    this.getUserDataProvider().beginTransaction();
    try {
      if(!password.equals(passwordConfirm)) {
        throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
            PROPERTY_MSG_REGISTER_ERR_PASSWORDCONFIRM, PROPERTY_MSG_REGISTER_ERR_PASSWORDCONFIRM_DEFAULT)));
      }
      
      userData = this.getCurrentUserData();
      if(userData == null) {
        LOGGER.error("saveSingleUserData: no current user data");
        throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
            PROPERTY_MSG_ERR_ACCESSING_PROV, PROPERTY_MSG_ERR_ACCESSING_PROV_DEFAULT)));
      }
      
      // Removes expired accounts under the user's current unique id before any rename is checked.
      deleteExpiredTestAccount(userData.getUniqueUserId());
      
      boolean isEmailUsername = this.getConfiguration().getBoolean(
          PROPERTY_IS_EMAIL_USERNAME, PROPERTY_IS_EMAIL_USERNAME_DEFAULT);
      if(!isEmailUsername) {
        // Uniqueness is checked only when the name really changes, ignoring case.
        if(!loginName.equalsIgnoreCase(userData.getLoginName())) {
          this.checkUserNameFree(loginName);
        }
        // The new name reaches storage through the updateUser calls in the branches below.
        userData.setLoginName(loginName);
        userData.setUniqueUserId(loginName);
      }
      
      // The comparison ignores case against the password held in the auth infos.
      if(!password.equalsIgnoreCase(userData.getPassword())) {
        userData.setPassword(password);
        if(!this.getUserDataProvider().updateUser(userData)) {
          throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
              PROPERTY_MSG_ERR_ACCESSING_PROV, PROPERTY_MSG_ERR_ACCESSING_PROV_DEFAULT)));
        }
        // Success is also signalled by exception, with isRollback false so the password update is
        // committed.
        throw new UserDataControllerException(false, new StatusInfo(false, "Passwort wurde erfolgreich geändert."));
      }
      else if(!email.equalsIgnoreCase(userData.getEmail())) {
        // check new email
        if(!this.isEmailValid(email)) {
          throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
              PROPERTY_MSG_INVALID_EMAIL, PROPERTY_MSG_INVALID_EMAIL_DEFAULT)));
        }
        if(this.getUserDataProvider().isEmailExist(email)) {
          throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
              PROPERTY_MSG_EMAIL_EXISTS, PROPERTY_MSG_EMAIL_EXISTS_DEFAULT)));
        }
        
        ISubUser subUser = userDataProvider.getSubUserById(userData.getSubUserId());
        userDataProvider.updateSubUser(subUser);
        
        // create mail confirm code or get if one exists
        String sMailConfirmCode = this.getUserDataProvider().getMailConfirmCode(
            userData.getSubUserId(), email);
        // Reuses a pending code for this sub-user and address, else creates a new ten-character
        // one as in registerEmail. The address on the user is not changed here; confirmMailChange
        // takes it over once the mailed code comes back, and the mail result is thrown with
        // isRollback false so the pending code is committed even if sending fails.
        if(StringUtil.isNullOrEmpty(sMailConfirmCode)) {
          sMailConfirmCode = StringUtil.fillUpToLength("" + RANDOM.nextInt(Integer.MAX_VALUE),
              ("" + Integer.MAX_VALUE).length(), '0', true);
          // save unconfirmed email
          if(!this.getUserDataProvider().saveMailToConfirm(userData
              .getSubUserId(), email, sMailConfirmCode)) {
            LOGGER.error("saveSingleUserData: !saveMailToConfirm(\"" + 
                userData.getUniqueUserId() + "\", \"" + email + "\")");
            throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
                PROPERTY_MSG_ERR_ACCESSING_PROV, PROPERTY_MSG_ERR_ACCESSING_PROV_DEFAULT)));
          }
        }
        
        // save email per user table
        if(!this.getUserDataProvider().updateUser(userData)) {
          throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
              PROPERTY_MSG_ERR_ACCESSING_PROV, PROPERTY_MSG_ERR_ACCESSING_PROV_DEFAULT)));
        }
        
        // send mail
        throw new UserDataControllerException(false, this.sendConfirmMail(
            PROPERTY_PREFIX_MAIL_CHANGE, "" + userData.getSubUserId(), email, sMailConfirmCode));  
      }
      else {
        // Nothing differed: the transaction is committed and an error status returned, whose
        // fallback is a literal text rather than PROPERTY_MSG_OLD_MAIL_DEFAULT.
        throw new UserDataControllerException(false, new StatusInfo(true, this.getConfiguration().getString(
            PROPERTY_MSG_OLD_MAIL, "Keine Änderung erfolgt, bitte Eingaben prüfen.")));
      }
    } catch(UserDataControllerException e) {
      if(e.isRollback) {
        this.getUserDataProvider().rollbackTransaction();
      } else {
        this.getUserDataProvider().commitTransaction();
      }
      return e.statusInfo;
    }
  }
  
  public StatusInfo confirmMailChange(String sSubUserId, String sEmail,
      String sMailConfirmCode) {
    // check subuserId
    int subUserId = StringUtil.toInt(sSubUserId, -1);
    // The sub-user id comes in as text, with -1 as the conversion fallback, and every negative id
    // is rejected before a transaction starts.
    if(subUserId < 0) {
      LOGGER.error("onParams: invalid subUserId: " + sSubUserId);
      return new StatusInfo(true, this.getConfiguration().getString(
          PROPERTY_MSG_MAILCONFIRM_INVALID_PARAMS, PROPERTY_MSG_MAILCONFIRM_INVALID_PARAMS_DEFAULT));
    }
    return confirmMailChange(subUserId, sEmail, sMailConfirmCode);
  }
  
  /**
   * Applies a confirmed address change: checks the code and updates the sub-user within one
   * transaction, then re-authenticates and clears the pending confirmation after the commit.
   */
  public StatusInfo confirmMailChange(int subUserId, String sEmail,
      String sMailConfirmCode) {
    this.getUserDataProvider().beginTransaction();
    
    ISubUser userToChange = null;
    
    try {
      // check mail confirm code
      StatusInfo mailConfirmStatus = this.checkMailConfirm(subUserId, sEmail, sMailConfirmCode, false);
      if(mailConfirmStatus.isError()) {
        // A wrong code rolls back; nothing has been written yet at that point.
        throw new UserDataControllerException(true, mailConfirmStatus);
      }
      
      // get and change user
      userToChange = this.getUserDataProvider().getSubUserById(subUserId);
      
      if(userToChange == null) {
        LOGGER.error("confirmMailChange: could not get subuser with id " + subUserId);
        throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
            PROPERTY_MSG_MAILCONFIRM_USER_NOT_FOUND, PROPERTY_MSG_MAILCONFIRM_USER_NOT_FOUND_DEFAULT)));
      }
      
      // set new email   
      boolean isEmailUsername = this.getConfiguration().getBoolean(
          PROPERTY_IS_EMAIL_USERNAME, PROPERTY_IS_EMAIL_USERNAME_DEFAULT);
      // With e-mail login names, the login name follows the confirmed address.
      if(isEmailUsername) {
        userToChange.setLoginName(sEmail);
      }
      userToChange.setEmail(sEmail);
      // Marks the address as confirmed, which ends the unconfirmed state saveSubUsers sets when a
      // sub-user's address changes.
      userToChange.setMailConfirmed(true);
      
      this.getUserDataProvider().updateSubUser(userToChange);
    
    } catch(UserDataControllerException e) {
      if(e.isRollback) {
        this.getUserDataProvider().rollbackTransaction();
      } else {
        this.getUserDataProvider().commitTransaction();
      }
      return e.statusInfo;
    }
    
    this.getUserDataProvider().commitTransaction();
    
    // Authenticating again after the commit lets the session pick up the changed data; without an
    // auth controller this step is skipped.
    IAuthController auth = this.getAuth();
    if(auth != null) {
      auth.authenticate();
    }    
    
    // Sub-user id 0 is shared by every pre-registration from registerEmail, so only this address's
    // entry is removed there; a real sub-user drops all of its pending addresses.
    if(subUserId == 0) {
      this.getUserDataProvider().deleteMailToConfirm(subUserId, sEmail);
    }
    else {
      this.getUserDataProvider().deleteAllMailsToConfirm(subUserId);
    }
    
    return new StatusInfo(false, this.getConfiguration().getString(
        PROPERTY_MSG_MAIL_CHANGE_OK, PROPERTY_MSG_MAIL_CHANGE_OK_DEFAULT));
  }
  
  /**
   * Builds the rows for editing a multi-license account: stored sub-users copied into editable
   * objects, the main user first, then blank rows until the list has totalLicCount entries.
   * Returns null without a current user or without stored sub-users.
   */
  public List<IEditableSubUser> getEditableSubUsers() {
    IUserData currentUserData = this.getCurrentUserData();
    if(currentUserData == null) {
      LOGGER.error("getAllPossibleSubUsers: no current user data");
      return null;
    }
    
    // A short transaction of its own, used only for the read.
    this.getUserDataProvider().beginTransaction();
    List<ISubUser> subUsers = null;
    subUsers = this.getUserDataProvider().getSubUsers(currentUserData.getId());
    this.getUserDataProvider().commitTransaction();
  
    if(subUsers == null || subUsers.size() < 1) {
      LOGGER.error("getAllPossibleSubUsers: no subusers");
      return null;
    }
    
    // The license total is only the initial capacity; it does not limit how many stored sub-users
    // are copied.
    List<IEditableSubUser> editableSubUsers = new ArrayList<IEditableSubUser>(
        currentUserData.getTotalLicCount());
    for(ISubUser currentSubUser: subUsers) {
      IEditableSubUser newEditableSubUser = this.getUserDataFactory()
          .getNewEditableSubUser();
      UserDataUtil.copySubUser(currentSubUser, newEditableSubUser);
      editableSubUsers.add(newEditableSubUser);
    }
    // Collections.sort is stable, so main users move to the front and the provider's order is
    // otherwise kept.
    Collections.sort(editableSubUsers, new Comparator<ISubUser>() {
      @Override
      public int compare(ISubUser subUser1, ISubUser subUser2) {
        if(subUser1.isMainUser() && !subUser2.isMainUser()) {
          return -1;
        }
        if(subUser2.isMainUser() && !subUser1.isMainUser()) {
          return 1;
        }
        return 0;
      }});
    
    // Example: totalLicCount 4 and two stored sub-users give two blank rows; with more stored
    // sub-users than licenses, no rows are added and the list stays longer.
    while(editableSubUsers.size() < currentUserData.getTotalLicCount()) {
      IEditableSubUser newEditableSubUser = this.getUserDataFactory()
          .getNewEditableSubUser();
      editableSubUsers.add(newEditableSubUser);
    }
    
    return editableSubUsers;
  }
  
  /**
   * Saves the rows from getEditableSubUsers in one transaction: filled rows are validated and
   * added or updated, emptied existing rows are deleted, and afterwards the main user's license
   * count is recomputed. Confirmation mails go out during the loop, and a failed mail does not
   * stop the save.
   */
  public StatusInfo saveSubUsers(List<IEditableSubUser> subUsers) {
    IUserData currentUserData;
    
    currentUserData = this.getCurrentUserData();
    if(currentUserData == null) {
      LOGGER.error("saveSubUsers: no current user data");
      return new StatusInfo(true, this.getConfiguration().getString(
          PROPERTY_MSG_ERR_ACCESSING_PROV,
          PROPERTY_MSG_ERR_ACCESSING_PROV_DEFAULT));
    }

    // The list must have exactly totalLicCount rows, the size getEditableSubUsers pads to.
    if(subUsers == null || subUsers.size() != currentUserData.getTotalLicCount()) {
      LOGGER.error("saveSubUsers: so subusers to save or invalid count of subusers");
      return new StatusInfo(true, this.getConfiguration().getString(
          PROPERTY_MSG_ERR_ACCESSING_PROV,
          PROPERTY_MSG_ERR_ACCESSING_PROV_DEFAULT));
    }
    
    boolean isMailSent = false;
    StatusInfo mailErrorStatus = null;

    this.getUserDataProvider().beginTransaction();
    
    // Runs inside the transaction but before the try, so it is committed or rolled back with the
    // rest.
    deleteExpiredTestAccount(currentUserData.getUniqueUserId());
    
    try {
      ISubUser mainUser = null;
      boolean isEmailUsername = this.getConfiguration().getBoolean(
          PROPERTY_IS_EMAIL_USERNAME, PROPERTY_IS_EMAIL_USERNAME_DEFAULT);
      for(int i=0; i<subUsers.size(); i++) {
        
        // delete subuser if needed
        IEditableSubUser currentSubUser = subUsers.get(i);
        // Remembered for the license update after the loop; if several rows are flagged, the last
        // one wins.
        if(currentSubUser.isMainUser()) {
          mainUser = currentSubUser;
        }
        
        // A row counts as edited when any of its new fields is filled; the login-name field is
        // ignored when e-mail is the username.
        if((!isEmailUsername &&
              !StringUtil.isNullOrEmpty(currentSubUser.getNewLoginName())) ||
            !StringUtil.isNullOrEmpty(currentSubUser.getNewEmail()) ||
            !StringUtil.isNullOrEmpty(currentSubUser.getNewPassword())) {
          
          // check data to save
          if((!isEmailUsername && StringUtil.isNullOrEmpty(currentSubUser.getNewLoginName())) ||
              StringUtil.isNullOrEmpty(currentSubUser.getNewEmail()) ||
              StringUtil.isNullOrEmpty(currentSubUser.getNewPassword())) {
            // Once edited, every required new field must be present; the message names the row as
            // i + 1, so the first row reports 1.
            throw new UserDataControllerException(true, new StatusInfo(true, getSubUserMessage(
                PROPERTY_MSG_EMPTY_SUBUSER_PARAMS, PROPERTY_MSG_EMPTY_SUBUSER_PARAMS_DEFAULT, i)));
          }    
          if(!isEmailUsername) {
            currentSubUser.setLoginName(currentSubUser.getNewLoginName());
          }
          
          currentSubUser.setPassword(currentSubUser
              .getNewPassword());

          // check new email
          // send mail confirm (only if new email address)
          boolean isSendMailConfirm = false;
          // A new address equal to the current one, ignoring case, needs no validation or
          // confirmation.
          if(!currentSubUser.getNewEmail().equalsIgnoreCase(currentSubUser.getEmail())) {
            if(!this.isEmailValid(currentSubUser.getNewEmail())) {
              throw new UserDataControllerException(true, new StatusInfo(true, 
                  this.getSubUserMessage(PROPERTY_MSG_INVALID_SUBUSER_EMAIL,
                      PROPERTY_MSG_INVALID_SUBUSER_EMAIL_DEFAULT, i)));
            }
            if(getUserDataProvider().isEmailExist(currentSubUser.getNewEmail())) {
              throw new UserDataControllerException(true, new StatusInfo(true, 
                  this.getSubUserMessage(PROPERTY_MSG_SUBUSER_EMAIL_EXISTS,
                    PROPERTY_MSG_SUBUSER_EMAIL_EXISTS_DEFAULT, i)));
            }
            // take over email when not mainuser
            if(!currentSubUser.isMainUser()) {
              // A sub-user's address is taken over right away but marked unconfirmed, while the
              // main user's stored address stays until confirmMailChange succeeds.
              currentSubUser.setEmail(currentSubUser.getNewEmail());
              currentSubUser.setMailConfirmed(false);
              if(isEmailUsername) {
                currentSubUser.setLoginName(currentSubUser.getEmail());
              }
            }
            isSendMailConfirm = true;
          }
          
          // Chooses the mail kind: main-user change or sub-user change, replaced by the
          // new-sub-user mail for a row with sub-user id 0, which is added with one license
          // instead of updated.
          String sMailPropertyPrefix = currentSubUser.isMainUser() ?
              PROPERTY_PREFIX_MAIL_CHANGE : PROPERTY_PREFIX_SUBUSER_MAIL_CHANGE;
          if(currentSubUser.getSubUserId() == 0) {
            currentSubUser.setLicCount(1);
            this.getUserDataProvider().addSubUser(currentUserData.getId(), currentSubUser);
            sMailPropertyPrefix = PROPERTY_PREFIX_SUBUSER_MAIL_NEW;
          }
          else {
            this.getUserDataProvider().updateSubUser(currentSubUser);
          }
          
          // send mail
          if(isSendMailConfirm) {           
            // create mail confirm code or get if one exists
            String sMailConfirmCode = this.getUserDataProvider().getMailConfirmCode(
                currentSubUser.getSubUserId(), currentSubUser.getNewEmail());
            if(StringUtil.isNullOrEmpty(sMailConfirmCode)) {
              sMailConfirmCode = StringUtil.fillUpToLength("" + RANDOM.nextInt(Integer.MAX_VALUE),
                  ("" + Integer.MAX_VALUE).length(), '0', true);
              // save unconfirmed email
              if(!this.getUserDataProvider().saveMailToConfirm(currentSubUser
                  .getSubUserId(), currentSubUser.getNewEmail(), sMailConfirmCode)) {
                LOGGER.error("saveSubUsers: !saveMailToConfirm(\"" + 
                    currentSubUser.getSubUserId() + "\", \"" + currentSubUser.getNewEmail() + "\")");
                throw new UserDataControllerException(true, new StatusInfo(true, this.getConfiguration().getString(
                    PROPERTY_MSG_ERR_ACCESSING_PROV, PROPERTY_MSG_ERR_ACCESSING_PROV_DEFAULT)));
              }
            }
          
            // Sent before the commit; the mail is keyed by the row's sub-user id and its new
            // address, the same pair checkMailConfirm later looks up.
            StatusInfo mailStatus = sendConfirmMail(sMailPropertyPrefix, ""
                + currentSubUser.getSubUserId(), currentSubUser.getNewEmail(),
                sMailConfirmCode);
            // A failure is remembered rather than thrown, so the data is still saved; only the
            // last failing status is kept.
            if(mailStatus.isError()) {
              mailErrorStatus = mailStatus;
            } else {
              isMailSent = true;
            }
          }
          
        }
        else if(currentSubUser.getSubUserId() != 0) {
          // An existing row with all new fields empty means delete, but a main-user row aborts the
          // whole save; rows with id 0 and no input are skipped.
          if(currentSubUser.isMainUser()) {
            throw new UserDataControllerException(true, new StatusInfo(true, getSubUserMessage(
                PROPERTY_MSG_CANNOT_DELETE_MAINUSER, PROPERTY_MSG_CANNOT_DELETE_MAINUSER_DEFAULT, i)));
          }
          this.getUserDataProvider().deleteSubUser(currentSubUser.getSubUserId());
        }
      }
      
      // save current license count
      if(mainUser == null) {
        // A list without a main-user row is rejected and rolled back.
        LOGGER.error("saveSubUsers: no main user");
        throw new UserDataControllerException(true, new StatusInfo(true, this
            .getConfiguration().getString(PROPERTY_MSG_ERR_ACCESSING_PROV,
                PROPERTY_MSG_ERR_ACCESSING_PROV_DEFAULT)));
      }
      List<ISubUser> savedSubUsers = this.getUserDataProvider().getSubUsers(currentUserData.getId());
      // The main user holds the licenses not taken by the other stored sub-users: totalLicCount 5
      // with three stored sub-users gives 5 - 3 + 1 = 3.
      int mainUserLicCount = currentUserData.getTotalLicCount() - savedSubUsers.size() + 1;
      // More stored sub-users than licenses give zero or less; that is logged and clamped, e.g. 2
      // - 4 + 1 = -1 becomes 1.
      if(mainUserLicCount < 1) {
        LOGGER.error("saveSubUsers: more subusers than liccount");
        mainUserLicCount = 1;
      }
      mainUser.setLicCount(mainUserLicCount);
      this.getUserDataProvider().updateSubUser(mainUser);
        
    } catch(UserDataControllerException e) {
      if(e.isRollback) {
        this.getUserDataProvider().rollbackTransaction();
      } else {
        this.getUserDataProvider().commitTransaction();
      }
      return e.statusInfo;
    }
    
    this.getUserDataProvider().commitTransaction();
    
    // Decided after the commit: a mail error comes first, then the mails-sent message, else the
    // plain saved message.
    if(mailErrorStatus != null) {
      return mailErrorStatus;
    }
    if(isMailSent) {
      return new StatusInfo(false, this.getConfiguration().getString(
          PROPERTY_MSG_OK_MULTI_SENDMAIL, PROPERTY_MSG_OK_MULTI_SENDMAIL_DEFAULT));
    }
    else {
      return new StatusInfo(false, this.getConfiguration().getString(
          PROPERTY_MSG_MULTI_CHANGE_OK, PROPERTY_MSG_MULTI_CHANGE_OK_DEFAULT));
    }
  }
    
  /**
   * Looks up a message and replaces %SUBUSERINDEX% with the zero-based row index plus one, so
   * index 2 shows as 3.
   */
  protected String getSubUserMessage(String sPropertyKey, String sMessageDefault, int subUserIndex) {
    String sSubUserMessage = this.getConfiguration().getString(sPropertyKey, sMessageDefault);
    sSubUserMessage = sSubUserMessage.replace("%SUBUSERINDEX%", "" + (subUserIndex + 1));
    
    return sSubUserMessage;
  }
  
  /**
   * Same test as isMultiUserDataEdit.
   */
  public boolean isSubUserEditAllowed() {
    IUserData userData = this.getCurrentUserData();
    if(userData != null && !StringUtil.isNullOrEmpty(userData.getLoginName()) && 
        userData.isMainUser() && userData.getTotalLicCount() > 1) {
      return true;
    }
    return false;
  }
  
  /**
   * Builds the hint shown to a user who may not edit its own data, with the address of the account
   * fetched by the current user's id filled in. If that account is not found, %EMAIL% becomes an
   * empty string; without a current user it returns null.
   */
  public String getSubUserEditMessage() {
    String sEmail = "";
    IUserData userData = this.getCurrentUserData();
    if(userData == null) {
      LOGGER.error("getSubUserEditMessage: no current user data");
      return null;
    }
    this.getUserDataProvider().beginTransaction();
    // get email address of main user
    IUserData mainUser = this.getUserDataProvider().getUserById(userData.getId());
    if(mainUser == null) {
      LOGGER.error("getSubUserEditMessage: no main user");
    }
    else {
      sEmail = mainUser.getEmail();
    }
    this.getUserDataProvider().commitTransaction();
    
    String sMessage = this.getConfiguration().getString(PROPERTY_MSG_NO_SUBUSER_EDIT,
        PROPERTY_MSG_NO_SUBUSER_EDIT_DEFAULT);
    sMessage = sMessage.replace("%EMAIL%", sEmail);
    
    return sMessage;
  }

  /**
   * True only while the most recent login event was a denial for an expired account.
   */
  public boolean isExpiryRenewalAvailable() {
    return this.getLastAccountExpiredUser() != null;
  }
  
  /**
   * Renews validity from a registration code: either an unclaimed, unexpired user record that
   * already holds the code takes over the current user, or a valid code's expiry is written to the
   * user. Both success paths log the user out so the next login sees the new data.
   */
  public StatusInfo renewExpiry(String registrationCode) {
    // the logged-in user, or the one refused for expiry at the login
    IUserData user = this.isExpiryRenewalAvailable() ? this.getLastAccountExpiredUser() : this.getCurrentUserData();
    // The code is used as given here, without the space stripping done in processRegistrationCode.
    IRegistrationCode regCode = userDataProvider.getRegistrationCode(registrationCode);
    if(regCode == null) {
      // Not a registration code: it may be the code string of a user record, and that path is
      // taken only while the record is unexpired, a null expiry counting as unexpired.
      IUserData regCodeUser = userDataProvider.getUserDataByregCodeString(registrationCode);
      if(regCodeUser != null) {
        if(regCodeUser.getExpireDate() == null || regCodeUser.getExpireDate().after(Date.from(Instant.now()))) {
          if(regCodeUser.getLoginName() != null && !regCodeUser.getLoginName().isEmpty()) {
            return new StatusInfo(true, this.getConfiguration().getString(
                PROPERTY_MSG_REGISTER_USED_REGCODE, PROPERTY_MSG_REGISTER_USED_REGCODE_DEFAULT));
          }
          
          // update regCodes user
          regCodeUser.setEmail(user.getEmail());
          regCodeUser.setPassword(user.getPassword());
          regCodeUser.setUniqueUserId(user.getUniqueUserId());
          regCodeUser.setLoginName(user.getLoginName());
          regCodeUser.setCustomerId(user.getCustomerId());
          regCodeUser.setIpString(user.getIpString());
          regCodeUser.setTotalLicCount(user.getTotalLicCount());
          // The record takes over the current user's credentials, ids, address data and license
          // total and becomes a main user, while its own expiry is kept.
          regCodeUser.setMainUser(true);
          userDataProvider.updateUser(regCodeUser);
          
          // remove subusers from regCodeUser
          for(ISubUser subUser : userDataProvider.getSubUsers(regCodeUser.getId())) {
            // The record's own sub-users are deleted before the current user's are moved onto it
            // and the old user row is removed, so the merged account keeps only the current user's
            // sub-users.
            userDataProvider.deleteSubUser(subUser.getSubUserId());
          }
          // move subusers (if any) from logged in user to regCode user
          userDataProvider.updateSubUserMainId(regCodeUser.getId(), userDataProvider.getSubUsers(user.getId()));
          // remove logged in user
          userDataProvider.deleteUser(user.getId());

          // relogin
          getAuth().logout(new LogoutInfo(LogoutReason.USER_TRIGGERED));
          
          return new StatusInfo(false, this.getConfiguration().getString(
              PROPERTY_MSG_REGCODE_RENEWAL_OK, PROPERTY_MSG_REGCODE_OK_DEFAULT));
        }
      }
    }     
    // Reached for a found code, or when the record path did not apply; a missing, invalidated or
    // expired code fails. Because after is strict, an expiry equal to now counts as expired, while
    // a null expiry passes.
    if(regCode == null || !regCode.getIsValid() || (regCode.getExpiry() != null && !regCode.getExpiry().after(Date.from(Instant.now())))) {
      return new StatusInfo(true, this.getConfiguration().getString(PROPERTY_MSG_REGISTER_INVALID_REGCODE,
          PROPERTY_MSG_REGISTER_INVALID_REGCODE_DEFAULT));
    }
    
    // relogin
    user.setRegCodeString(regCode.getRegistrationCode());
    // A code without expiry sets the user's expiry to null.
    user.setExpireDate(regCode.getExpiry());
    userDataProvider.updateUser(user);
    IAuthController auth = this.getAuth();
    // The next login attempt reports through onLogin or onLoginDenied, which replaces
    // lastAccountExpiredUser.
    auth.logout(new LogoutInfo(LogoutReason.USER_TRIGGERED));
    
    return new StatusInfo(false, this.getConfiguration().getString(
        PROPERTY_MSG_REGCODE_RENEWAL_OK, PROPERTY_MSG_REGCODE_OK_DEFAULT));
  }

  protected IEditableUserDataProvider getUserDataProvider() {
    return userDataProvider;
  }

  /**
   * Used by every method that touches stored user data; no default is created.
   */
  public void setUserDataProvider(IEditableUserDataProvider userDataProvider) {
    this.userDataProvider = userDataProvider;
  }
  
  protected IBaseUrlProvider getBaseUrlProvider() {
    return baseUrlProvider;
  }

  /**
   * Optional; without it, mail links get an empty base URL.
   */
  public void setBaseUrlProvider(IBaseUrlProvider baseUrlProvider) {
    this.baseUrlProvider = baseUrlProvider;
  }
  
  /**
   * Falls back to a UserDataFactory on first use when none was injected.
   */
  protected IUserDataFactory getUserDataFactory() {
    if(userDataFactory == null) {
      userDataFactory = new UserDataFactory();
    }
    return userDataFactory;
  }

  public void setUserDataFactory(IUserDataFactory userDataFactory) {
    this.userDataFactory = userDataFactory;
  }
  
  protected IAuthController getAuth() {
    return auth;
  }

  /**
   * registerUser and getCurrentUserData call the auth controller without a null check, so it must
   * be set before they run.
   */
  public void setAuth(IAuthController auth) {
    this.auth = auth;
  }
  
  protected IUserData getLastAccountExpiredUser() {
    return lastAccountExpiredUser;
  }

  protected void setLastAccountExpiredUser(IUserData lastAccountExpiredUser) {
    this.lastAccountExpiredUser = lastAccountExpiredUser;
  }

  /**
   * A successful login clears any stored expired user, which ends expiry renewal for it.
   */
  @Override
  public void onLogin(IUserData userData) {
    this.setLastAccountExpiredUser(null);
  }

  @Override
  public void onLoginDenied(IUserData userData, LoginDeniedReason reason) {
    // Only an ACCOUNT_EXPIRED denial keeps the refused user; other reasons clear it.
    if(reason == LoginDeniedReason.ACCOUNT_EXPIRED) {
      this.setLastAccountExpiredUser(userData);
    }
    else {
      this.setLastAccountExpiredUser(null);
    }
  }
  
  /**
   * Carries the status to return and whether the surrounding transaction is rolled back or
   * committed; it is thrown for failures and, in saveSingleUserData, for successes too.
   */
  protected class UserDataControllerException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public StatusInfo statusInfo = null;
    public boolean isRollback = false;
    
    public UserDataControllerException(boolean isRollback, StatusInfo statusInfo) {
      this.isRollback = isRollback;
      this.statusInfo = statusInfo;
    }

  }
 /**
  * Deletes every account under this user name whose expire date is already past; accounts without
  * an expire date stay.
  */
 private void deleteExpiredTestAccount(String userName) {
    List<IUserData> accounts = this.getUserDataProvider().getUserDataByUserName(userName);
    for(IUserData account : accounts) {
      if(account.getExpireDate() != null && account.getExpireDate().before(new Date())) {
        this.getUserDataProvider().deleteUser(account.getId());
      }
    }
  }
 
}
