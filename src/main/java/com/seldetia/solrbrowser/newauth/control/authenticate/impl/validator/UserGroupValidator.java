/*
 * Accepts a user when the configured allowed group list contains "*", or when at least one of the
 * user's USERGROUPS is "*" or matches an allowed group. Case sensitivity of that match is set by
 * configuration. A user with no groups, or with none matching, gets a USER_NOT_AUTHORIZED error
 * whose text comes from configuration. All settings are read through the property prefix inherited
 * from Configurable.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.validator;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.Configurable;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthValidator;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessage;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageIssue;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringListAuthInfo;
import com.seldetia.solrbrowser.util.impl.SHIListUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.UserMessage;

import java.util.List;

public class UserGroupValidator extends Configurable implements IAuthValidator {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(UserGroupValidator.class);

    @Override
    public boolean validate(User user, AuthMessageList authMessages) {
        List<String> allowedGroups = getConfiguration().getListEntry(getPropertyPrefix(),
                PropertieEntry.AUTH_ALLOWED_USERGROUPS);

        // Checked first, so with a "*" entry the user's groups are never read, and even a user
        // without groups passes.
        if (allowedGroups.contains("*")) {
            return true; // consider all possible groups
        }

        List<String> userGroups = user.getAuthInfos().get(StringListAuthInfo.USERGROUPS);

        // Null and empty lists both fall through to the refusal below.
        if (SHIListUtil.isNullOrEmpty(userGroups)) {
            LOGGER.info("user has no usergroups => do not allow it");
        }
        else {
            // Only read when there are groups to compare.
            boolean caseSensitive = getConfiguration().getBooleanEntry(getPropertyPrefix(),
                    PropertieEntry.AUTH_USERGROUPS_COMPARE_CASE_SENSITIVE);
            // A user group literally named "*" is accepted whatever the allowed list holds. For
            // example, allowed [admin] with user groups [guest, *] passes.
            boolean userGroupIsAllowed = SHIListUtil.contains(userGroups,
                    group -> "*".equals(group)
                            || StringUtil.contains(allowedGroups, group, false, caseSensitive));

            if (userGroupIsAllowed) {
                return true;
            }
        }

        // user group not allowed
        String msg = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.AUTH_MSG_USERGROUPS_NOT_ALLOWED);
        authMessages.add(new AuthMessage(msg, UserMessage.Severity.ERROR, AuthMessageIssue.USER_NOT_AUTHORIZED));
        return false;
    }

}
