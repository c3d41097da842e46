/*
 * Rejects a user whose EXPIREDATE auth info is at or before the current time, and accepts a user
 * that has no such date. On rejection it adds a USER_EXPIRED error. The text comes from the
 * optional configuration provider when one is set, and otherwise is a fixed English text. A null
 * user yields false with no message.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.validator;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthValidator;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessage;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageIssue;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.DateAuthInfo;
import com.seldetia.solrbrowser.util.impl.UserMessage;

import java.util.Date;

public class ExpireDateValidator implements IAuthValidator {

    private IConfigurationServiceProvider config;

    private static final String PROPERTY_EXPIRED_MESSAGE = "com.seldetia.solrbrowser.auth.validator.expiredate.MSG_USER_EXPIRED";

    @Override
    public boolean validate(User user, AuthMessageList authMessages) {
        // is User valid
        boolean isValid = false;
        if (user != null) {
            Date expireDate = user.getAuthInfos().get(DateAuthInfo.EXPIREDATE);
            if (expireDate == null) {
                isValid = true;
            }
            else {
                // The comparison is strict, so a date equal to the current millisecond counts as
                // expired.
                isValid = expireDate.getTime() > System.currentTimeMillis();
                // authMessages may be null. In that case the result is returned without adding a
                // message.
                if (!isValid && authMessages != null) {
                    if (config != null) {
                        // The fixed text is also passed as the default, for when the property is
                        // absent.
                        authMessages.add(new AuthMessage(config.getString(PROPERTY_EXPIRED_MESSAGE,
                                "User is expired."),
                            UserMessage.Severity.ERROR, AuthMessageIssue.USER_EXPIRED));
                    }
                    else {
                        authMessages
                            .add(new AuthMessage("User is expired.", UserMessage.Severity.ERROR, AuthMessageIssue.USER_EXPIRED));
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Optional. Without a provider, the fixed English text is used.
     */
    public void setConfig(IConfigurationServiceProvider config) {
        this.config = config;
    }
}
