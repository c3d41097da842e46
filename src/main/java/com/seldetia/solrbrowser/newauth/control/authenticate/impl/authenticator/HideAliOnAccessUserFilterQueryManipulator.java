package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.seldetia.solrbrowser.newauth.control.authenticate.IUserManipulator;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.LicCodeHandler;
import com.seldetia.solrbrowser.newauth.model.authenticate.EditableUser;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.util.impl.StringUtil;

/**
 * Fuegt bei Usern mit Berechtigung zu einem Objekt einen Filter ins Userfilterquery ein, der dieses Objekt ausblendet.
 */
public class HideAliOnAccessUserFilterQueryManipulator extends LicCodeHandler implements IUserManipulator {

    /**
     * name des parameters aus dem die geschuetzten Objekte kommen
     */
    private static final String PROPERTY_ALIPREFIX_TO_HIDE_ON_ACCESS =
            "com.seldetia.solrbrowser.auth.authorizer.liccode.HANDLE_ALIPREFIX_TO_HIDE_ON_ACCESS";

    /**
     * filter the protected object from the result of users allowed to access it
     * @see com.seldetia.solrbrowser.newauth.control.authenticate.IUserManipulator#manipulateUser(com.seldetia.solrbrowser.newauth.model.authenticate.EditableUser)
     */
    @Override
    public void manipulateUser(EditableUser user) {
        // check input
        if (user == null) {
            return;
        }

        // get configuration
        String aliPrefix = getConfig().getString(PROPERTY_ALIPREFIX_TO_HIDE_ON_ACCESS);
        // Without a configured prefix nothing is hidden.
        if (StringUtil.isNullOrEmpty(aliPrefix)) {
            return;
        }
        // check if user is allowed to access private object
        Boolean isCodeAllowed = isCodeAllowed(user, null);
        // A null result counts as not allowed.
        if (isCodeAllowed == null || !isCodeAllowed) {
            return;
        }
        String currentUserFilterQuery = user.getAuthInfos().get(StringAuthInfo.FILTER_QUERY);
        if (StringUtil.isNullOrEmpty(currentUserFilterQuery)) {
            currentUserFilterQuery = "";
        } else {
            // The existing query is wrapped in brackets so its own OR terms cannot bind to the new
            // clause.
            currentUserFilterQuery = "(" + currentUserFilterQuery + ") AND ";
        }
        currentUserFilterQuery = currentUserFilterQuery + "(-aliasChain:*/" + aliPrefix + "*)";
        user.getAuthInfos().set(StringAuthInfo.FILTER_QUERY, currentUserFilterQuery);
    }

} // class HideAliOnAccessUserFilterQueryManipulator
