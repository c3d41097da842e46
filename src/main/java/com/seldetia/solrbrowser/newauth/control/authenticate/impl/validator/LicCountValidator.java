/*
 * Admits a user only when the licence count controller manages to reserve a licence for it. When
 * the reservation fails, it adds a LICCOUNT_EXCEEDED error. Whenever the result is false and a
 * user tracker is set, the denied login is recorded with the best identifying detail the user has.
 * The config and licence controller are set through setters and must be present before validate is
 * called. The tracker is optional.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.validator;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.usertracker.impl.SHIUserTracker;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthValidator;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILicCountController;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessage;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageIssue;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.util.impl.UserMessage;

public class LicCountValidator implements IAuthValidator {

    protected IConfigurationServiceProvider config;
    protected ILicCountController licenceCountController;
    protected SHIUserTracker userTracker;

    protected static final String PROPERTY_NO_MORE_LICENSES_MESSAGE =
            "com.seldetia.solrbrowser.auth.liccount.MSG_LICCOUNT_EXCEEDED";

    @Override
    public boolean validate(User user, AuthMessageList authMessages) {
        // is User valid
        boolean isValid = false;
        if (user != null) {
            // This is the only step that reserves a licence. A successful call leaves the licence
            // held until the controller's unblock is called for the same user.
            boolean blockSuccess = licenceCountController.blockLicense(user);
            if (blockSuccess) {
                isValid = true;
            }
            else if (authMessages != null) {
                authMessages.add(new AuthMessage(
                    config.getString(PROPERTY_NO_MORE_LICENSES_MESSAGE,
                            "No more licenses available."),
                    UserMessage.Severity.ERROR, AuthMessageIssue.LICCOUNT_EXCEEDED));
            }

        }
        // Runs after a failed reservation whether or not a message list was given.
        if (!isValid && userTracker != null) {
            this.trackInvalidUser(user);
        }
        return isValid;
    }

    /**
     * Chooses the login detail in priority order: current client IP, then USERNAME, then the user
     * id itself. For example, a user with a USERNAME but no CURRENT_CLIENT_IP is tracked under its
     * username. The method is protected and can be overridden.
     */
    protected void trackInvalidUser(User user) {
        String userId = user.getUserId();
        String curLoginData = null;
        if (user.getAuthInfos().contains(StringAuthInfo.CURRENT_CLIENT_IP)) {
            curLoginData = user.getAuthInfos().get(StringAuthInfo.CURRENT_CLIENT_IP);
        }
        else if (user.getAuthInfos().contains(StringAuthInfo.USERNAME)) {
            curLoginData = user.getAuthInfos().get(StringAuthInfo.USERNAME);
        }
        else {
            curLoginData = userId;
        }
        // The fixed "LOGIN DENIED" text marks the tracked entry as a refused login.
        userTracker.trackLoginWithCurLoginData(userId, curLoginData, "LOGIN DENIED");

    }

    public void setConfig(IConfigurationServiceProvider config) {
        this.config = config;
    }

    public void setLicenceCountController(ILicCountController licenceCountController) {
        this.licenceCountController = licenceCountController;
    }

    public void setUserTracker(SHIUserTracker userTracker) {
        this.userTracker = userTracker;
    }
}
