package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessage;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageIssue;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.EditableUser;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringListAuthInfo;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.UserMessage;

import java.util.Arrays;
import java.util.List;

/**
 * Erkennt den Nutzer und ob er berechtigt ist.
 */
public class CdpLicCodeAuthenticator extends DefaultAuthenticator {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(CdpLicCodeAuthenticator.class);

    private static final String PROPERTY_PREFIX_DEFAULT = "com.seldetia.solrbrowser.auth.liccode.";
    private static final String PROPERTY_SUFFIX_MSG_INVALID_LICCODE = "MSG.INVALID_LICCODE";
    private static final String PROPERTY_SUFFIX_MSG_VALID_LICCODE = "MSG.VALID_LICCODE";
    private static final String PROPERTY_SUFFIX_ALIAS_TO_CHECK = "ALIAS_TO_CHECK";

    private ModelFacade modelFacade = null;

    private String codeToCheck = null;

    public CdpLicCodeAuthenticator() {
        super();
        setPropertyPrefix(PROPERTY_PREFIX_DEFAULT);
    }

    /**
     * inject modelfacade
     * @param modelFacade
     */
    public void setModelFacade(ModelFacade modelFacade) {
        this.modelFacade = modelFacade;
        // The configuration is set before the code is loaded because getCodeToCheck reads the
        // alias under the property prefix, so the code to compare against is fixed once per
        // injection.
        this.setConfig(modelFacade.getConfiguration());
        ITree treeAccess = (ITree)DataAccessFactory.getDataAccessObject(DataAccessTypes.CDP);
        // Stays null when the node cannot be found, and checkLicCode then rejects every entered
        // code.
        this.codeToCheck = getCodeToCheck(treeAccess);
    }

    /**
     * Implements IAuthenticator
     * @see com.seldetia.solrbrowser.newauth.control.authenticate.IAuthenticator#authenticate(AuthMessageList)
     */
    @Override
    public User authenticate(AuthMessageList authMessages) {
        // Starts from the configured default user, so a request with no licence code still yields
        // a user.
        EditableUser user = getDefaultUser(); // if there is USERID in config default implementation returns this user
        // check if user entered licence code
        String enteredLicCode = modelFacade.getParamModel().getParam("liccode");
        if (!StringUtil.isNullOrEmpty(enteredLicCode)) {
            // check if valid
            if (checkLicCode(enteredLicCode)) {
                // The success message is added only when it is configured; the German default text
                // is therefore never shown, unlike the error message below.
                if (getConfiguration().getString(getPropertyPrefix() + PROPERTY_SUFFIX_MSG_VALID_LICCODE) != null) {
                    authMessages.add(new AuthMessage(
                                        getConfiguration().getString(
                                                getPropertyPrefix() + PROPERTY_SUFFIX_MSG_VALID_LICCODE,
                                                "Sie sind freigeschaltet"),
                                    UserMessage.Severity.INFO, AuthMessageIssue.VALID_LICCODE));
                }
                // Only a code that matched is stored, so an invalid code never reaches the saved
                // list.
                saveLicCode(enteredLicCode);
            } else { // sent invalid liccode
                authMessages.add(new AuthMessage(
                                getConfiguration().getString(
                                        getPropertyPrefix() + PROPERTY_SUFFIX_MSG_INVALID_LICCODE,
                                        "Ungültiger Lizenzcode"),
                                UserMessage.Severity.ERROR, AuthMessageIssue.INVALID_LICCODE));
            }
        } // else no licence code sent
        // Saved codes are attached whether or not a code came with this request, so a code stored
        // earlier keeps counting.
        List<String> savedLicCodes = getSavedLicCodes();
        if (savedLicCodes != null) {
            user.getAuthInfos().set(StringListAuthInfo.LICCODES, savedLicCodes);
        }
        // Manipulators run last so they see the licence codes already set on the user.
        manipulateUser(user);
        return user;
    } // authenticate

    /**
     * Check if the entered code matches the one set for this customer
     * @param licCode the code, usually the one from the URL
     */
    private boolean checkLicCode(String licCode) {
        // An empty or missing reference code never matches, not even an empty entry.
        if (StringUtil.isNullOrEmpty(codeToCheck)) {
            return false;
        }
        return codeToCheck.equals(licCode);
    } // checkLicCode

    /**
     * Save the licence code in all configured savers
     */
    private void saveLicCode(String licCode) {
        LicCodeStore.saveLicCodes(Arrays.asList(new String[] {licCode}), getConfiguration());
    } // saveLicCode

    /**
     * get all licences from all savers
     * @return
     */
    private List<String> getSavedLicCodes() {
        return LicCodeStore.loadLicCodes(getConfiguration());
    }

    /**
     * loads the code to check from CDP
     * 
     * @param treeAccess
     *            the TreeAccess to use
     * @return the codestring to check against
     */
    private String getCodeToCheck(ITree treeAccess) {

        // Alias of the tree node whose code has to be entered, e.g. prefix
        // "com.seldetia.solrbrowser.auth.liccode." gives the key
        // "com.seldetia.solrbrowser.auth.liccode.ALIAS_TO_CHECK".
        String aliasToCheck = getConfiguration().getString(getPropertyPrefix() + PROPERTY_SUFFIX_ALIAS_TO_CHECK);
        ITreeNodeData nodeToCheck;
        // without a configured alias the root node is used
        if (StringUtil.isNullOrEmpty(aliasToCheck)) {
            nodeToCheck = treeAccess.getRootNode();
        } else {
            nodeToCheck = treeAccess.getNode(aliasToCheck);
        }

        if (nodeToCheck == null) {
            LOGGER.error("did not get node to check (alias: '" + aliasToCheck + "')");
            return null;
        }

        return nodeToCheck.getCode();
    }
} // class CdpLicCodeAuthenticator
