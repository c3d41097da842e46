/*
 * Checks that a user carries every auth info named in the configured required list, and that none
 * of those values appears in the configured invalid list for that name. Each name is looked up as
 * both a StringAuthInfo and a BoolAuthInfo constant, and the user's value is read as text. A
 * missing or listed value marks the user invalid. If any check failed, one "Invalid User" error is
 * added after the loop.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.validator;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthValidator;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessage;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageIssue;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.util.impl.UserMessage;

import java.util.List;

public class AuthInfoValidator extends Controller implements IAuthValidator {

    @Override
    public boolean validate(User user, AuthMessageList authMessages) {
        // The required names are read from configuration under the property prefix inherited from
        // Controller.
        List<String> requiredAuthInfos = getConfiguration().getListEntry(getPropertyPrefix(),
                PropertieEntry.AUTH_REQUIRED_AUTH_INFOS);
        // is User valid
        boolean userIsValid = true;
        if (user != null) {
            // The loop does not stop at the first failure, so every required name is still looked
            // up. The result is the same either way.
            for (String authInfo : requiredAuthInfos) {
                StringAuthInfo stringAuthInfo = getStringAuthInfo(authInfo);
                BoolAuthInfo boolAuthInfo = getBoolAuthInfo(authInfo);
                // If a name resolves in both enums and the user holds both, the boolean value wins
                // because it is assigned second.
                String authInfoValue = null;
                if (stringAuthInfo != null && user.getAuthInfos().contains(stringAuthInfo)) {
                    authInfoValue = user.getAuthInfos().get(stringAuthInfo);
                }
                if (boolAuthInfo != null && user.getAuthInfos().contains(boolAuthInfo)) {
                    // Boolean values are compared as "true" or "false". The invalid list must use
                    // those lowercase spellings to match. For example, a stored true becomes
                    // "true".
                    authInfoValue = String.valueOf(user.getAuthInfos().get(boolAuthInfo).booleanValue());
                }
                if (authInfoValue != null) {
                    // The invalid list is looked up for each auth info, with its name passed as an
                    // extra key.
                    List<String> invalidValues = getConfiguration().getListEntry(getPropertyPrefix(),
                            PropertieEntry.AUTH_INVALID_AUTH_INFO_VALUE, authInfo);
                    if (invalidValues.contains(authInfoValue)) {
                        userIsValid = false;
                    }
                }
                else {
                    // authinfo is required but does not exist
                    userIsValid = false;
                }
            }
        }
        if (!userIsValid) {
            // Only one message is added, no matter how many required auth infos failed.
            authMessages.add(new AuthMessage("Invalid User", UserMessage.Severity.ERROR, AuthMessageIssue.INVALID_USERDATA));
        }
        return userIsValid;
    }

    /**
     * get a StringAuthInfo by name, or null if there is none
     */
    private StringAuthInfo getStringAuthInfo(String authInfo) {
        try {
            // valueOf throws for an unknown name or for null. Both cases are caught and turned
            // into null, so the caller can try the other enum.
            return StringAuthInfo.valueOf(authInfo);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * get a BoolAuthInfo by name, or null if there is none
     */
    private BoolAuthInfo getBoolAuthInfo(String authInfo) {
        try {
            return BoolAuthInfo.valueOf(authInfo);
        }
        catch (Exception e) {
            return null;
        }
    }
}
