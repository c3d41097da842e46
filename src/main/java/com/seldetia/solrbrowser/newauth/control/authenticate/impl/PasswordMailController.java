/*
 * Finds a user by name and emails that user their stored password, using a mail template and
 * message texts read from configuration. sendPasswordMail checks each precondition in turn: a
 * non-empty name, a finder that knows the user, a stored password and a stored email address. It
 * stops at the first one that fails and returns a single ERROR message. If the send succeeds, it
 * returns one INFO message. Both fields start as null, so setConfig and setUsernameFinders must be
 * called before sendPasswordMail.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.newauth.control.authenticate.IPasswordMailController;
import com.seldetia.solrbrowser.newauth.control.authenticate.IUsernameFinder;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.UserMessage;
import com.seldetia.solrbrowser.util.impl.UserMessage.Severity;
import com.seldetia.solrbrowser.util.impl.UserMessageList;
import com.seldetia.solrbrowser.util.impl.email.Email;
import com.seldetia.solrbrowser.util.impl.email.SHIMailUtil;

import java.util.List;

public class PasswordMailController implements IPasswordMailController {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(PasswordMailController.class);
    private static final String PROPERTY_PREFIX = "com.seldetia.solrbrowser.auth.password.mail.";
    /**
     * Holds the same string as PROPERTY_PREFIX, so the message keys and the mail settings are read
     * from one key namespace.
     */
    private static final String PROPERTY_PREFIX_MAIL = "com.seldetia.solrbrowser.auth.password.mail.";

    private static final String PROPERTY_MSG_EMPTY_USERNAME = PROPERTY_PREFIX + "MSG_EMPTY_USERNAME";
    /**
     * Each MSG_*_DEFAULT text is returned by config.getString only when its matching
     * PROPERTY_MSG_* key has no configured value.
     */
    private static final String MSG_EMPTY_USERNAME_DEFAULT = "Bitte geben Sie einen Benutzernamen an.";
    private static final String PROPERTY_MSG_USER_NOT_FOUND = PROPERTY_PREFIX + "MSG_USER_NOT_FOUND";
    private static final String MSG_USER_NOT_FOUND_DEFAULT = "Benutzername nicht gefunden.";
    private static final String PROPERTY_MSG_NO_PASSWORD = PROPERTY_PREFIX + "MSG_NO_PASSWORD";
    private static final String MSG_NO_PASSWORD_DEFAULT = "Passwort des Benutzers konnte nicht ermittelt werden.";
    private static final String PROPERTY_MSG_NO_EMAIL = PROPERTY_PREFIX + "MSG_NO_EMAIL";
    private static final String MSG_NO_EMAIL_DEFAULT =
            "E-Mail-Adresse des Benutzers konnte nicht ermittelt werden.";
    private static final String PROPERTY_MSG_MAILSEND_ERROR = PROPERTY_PREFIX + "MSG_MAILSEND_ERROR";
    private static final String MSG_MAILSEND_ERROR_DEFAULT =
            "Beim Versenden der E-Mail ist ein Fehler aufgetreten.";
    private static final String PROPERTY_MSG_MAILSEND_SUCCESS = PROPERTY_PREFIX + "MSG_MAILSEND_SUCCESS";
    private static final String MSG_MAILSEND_SUCCESS_DEFAULT = "E-Mail wurde erfolgreich versendet.";

    private IConfigurationServiceProvider config = null;
    private List<IUsernameFinder> usernameFinders = null;

    @Override
    public UserMessageList<UserMessage> sendPasswordMail(String username) {
        UserMessageList<UserMessage> messages = new UserMessageList<>();
        if (StringUtil.isNullOrEmpty(username)) {
            messages.add(new UserMessage(
                    config.getString(PROPERTY_MSG_EMPTY_USERNAME, MSG_EMPTY_USERNAME_DEFAULT), Severity.ERROR));
            return messages;
        }
        User user = null;
        // Finders are asked in list order, and the first non-null result wins, so later finders
        // are not consulted. An empty list leaves user null and ends in the not-found message.
        for (IUsernameFinder usernameFinder : usernameFinders) {
            user = usernameFinder.findUser(username);
            if (user != null)
                break;
        }
        if (user == null) {
            messages.add(new UserMessage(
                    config.getString(PROPERTY_MSG_USER_NOT_FOUND, MSG_USER_NOT_FOUND_DEFAULT), Severity.ERROR));
            return messages;
        }
        // Reads the value stored under the PASSWORD key of the user's auth-info map. Null and
        // empty are both treated as having no password.
        String password = user.getAuthInfos().get(StringAuthInfo.PASSWORD);
        if (StringUtil.isNullOrEmpty(password)) {
            LOGGER.error("no password for user " + username);
            messages.add(new UserMessage(
                    config.getString(PROPERTY_MSG_NO_PASSWORD, MSG_NO_PASSWORD_DEFAULT), Severity.ERROR));
            return messages;
        }
        String email = user.getAuthInfos().get(StringAuthInfo.EMAIL);
        if (StringUtil.isNullOrEmpty(email)) {
            LOGGER.error("no email for user " + username);
            messages.add(new UserMessage(config.getString(PROPERTY_MSG_NO_EMAIL, MSG_NO_EMAIL_DEFAULT),
                    Severity.ERROR));
            return messages;
        }
        // Builds the mail from configuration keys under the mail prefix. The configured receiver
        // is then replaced with the user's address.
        Email mail = Email.getFromConfig(config, PROPERTY_PREFIX_MAIL);
        mail.setReceiverAddress(email);
        // String.replace substitutes every occurrence of the placeholder. For example, "Your
        // password: %PASSWORD%" with password "abc" becomes "Your password: abc".
        mail.setContent(mail.getContent().replace("%PASSWORD%", password));
        // A false return from send is the only failure signal here, so it maps to the send-error
        // message.
        if (!SHIMailUtil.send(mail, config, PROPERTY_PREFIX_MAIL)) {
            LOGGER.error("error sending mail");
            messages.add(new UserMessage(
                    config.getString(PROPERTY_MSG_MAILSEND_ERROR, MSG_MAILSEND_ERROR_DEFAULT),
                    Severity.ERROR));
            return messages;
        }
        messages.add(new UserMessage(
                config.getString(PROPERTY_MSG_MAILSEND_SUCCESS, MSG_MAILSEND_SUCCESS_DEFAULT), Severity.INFO));
        return messages;
    }

    public void setConfig(IConfigurationServiceProvider config) {
        this.config = config;
    }

    public void setUsernameFinders(List<IUsernameFinder> usernameFinders) {
        this.usernameFinders = usernameFinders;
    }

}
