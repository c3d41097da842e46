package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.configuration.util.ConfigUtil;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthenticator;
import com.seldetia.solrbrowser.newauth.control.authenticate.IUserManipulator;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.EditableUser;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.DateAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringListAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringMapAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;
import com.seldetia.solrbrowser.util.impl.DateUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default authenticator implementation. Constructs authinfos from the Configuration, entries starting with
 * <propertyprefix>.
 * <p>    
 * The user id is read from the property <propertyprefix>.USERID or, 
 * if this value is not set, "defaultuser".
 * The display name is read from the property <propertyprefix>.DISPLAY_NAME or, 
 * if this value is not set, an empty string.
 */
public class DefaultAuthenticator implements IAuthenticator {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TextFileAuthenticator.class);

    private static final String PROPERTY_PREFIX_DEFAULT = "com.seldetia.solrbrowser.auth.default.";

    private String propertyPrefix = PROPERTY_PREFIX_DEFAULT;

    private IConfigurationServiceProvider configuration;
    
    private List<IUserManipulator> userManipulators = null;
    
    
    /**
     * Implementation of IAuthenticator
     * 
     * @see com.seldetia.solrbrowser.newauth.control.authenticate.IAuthenticator#authenticate(com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList)
     */
    @Override
    public User authenticate(AuthMessageList authMessageList) {
        // default authenticator is independent of parameters, just take the values from configuration
        
        EditableUser user = getDefaultUser();
        
        manipulateUser(user);
    	
        return user;
    } // authenticate

    
    /**
     * Constructs the default user object, using the configured user id and display name
     * 
     * @return the user
     */
    protected EditableUser getDefaultUser() {
        // With no configuration the user still gets a display name of "" and the id "defaultuser".
        IConfigurationServiceProvider config = getConfiguration();
        String userDisplayName;
        if (config == null) {
            userDisplayName = "";
        } else {
            userDisplayName = getConfiguration().getString(getPropertyPrefix() + "DISPLAY_NAME", "");
        }
        String userId = getUserId();
        EditableUser user = getDefaultUser(userId, userDisplayName);
        
        return user;
    } // getDefaultUser
    
    /**
     * returns the userid
     * @return userid, never null or empty
     */
    public String getUserId() {
        String userId;
        if (getConfiguration() != null) {
            // The fallback keeps the id non-empty when the key is missing.
            userId = getConfiguration().getString(getPropertyPrefix() + "USERID", "defaultuser");
        } else {
            userId = "defaultuser";
        }
        return userId;
    }
    
    
    /**
     * Executes the user manipulators.
     * Does nothing if the list of user manipulators is null or empty.
     * 
     * @param user the user to manipulate.
     */
    protected void manipulateUser(EditableUser user) {
        List<IUserManipulator> userManipulators = getUserManipulators();    	
        
        // A null list is allowed and means no manipulation.
        if (userManipulators == null || userManipulators.isEmpty()) {
            return;
        }
        
        // Manipulators run in list order and each sees the changes of the ones before.
        for (IUserManipulator manipulator : userManipulators) {
            manipulator.manipulateUser(user);
        }
    	
    } // manipulateUser
    
    /**
     * Constructs a default user from configuration values for the authinfos.
     * <br>UserId and display name is set to the given values.
     * 
     * @param userId set as userId for the user
     * @param userDisplayName set as display Name for the user
     * @return the user with assigned authInfos
     */
    protected UserImpl getDefaultUser(String userId, String userDisplayName) {
        // Built before the configuration check so a user comes back even without configuration,
        // just with no authinfos.
        UserImpl user = new UserImpl(userId, userDisplayName, getConfiguration());
        
        if (getConfiguration() == null) {
            LOGGER.warn("no configuration");
            return user;
        }
        
        // set the values for the different type of authinfos
        // populate the user's authInfos with all StringAuthInfoTypes
        for (StringAuthInfo currentEnumVal : StringAuthInfo.values()) {
            // Each authinfo is read from the prefix plus its enum name, e.g.
            // "com.seldetia.solrbrowser.auth.default.FILTER_QUERY"; missing keys leave the authinfo
            // unset.
            String currentValue = getConfiguration().getString(getPropertyPrefix() + currentEnumVal.name());
            if (currentValue != null) {
                user.getAuthInfos().set(currentEnumVal, currentValue);
            }
        }

        // populate the user's authInfos with all StringListAuthInfoTypes
        for (StringListAuthInfo currentEnumVal : StringListAuthInfo.values()) {
            @SuppressWarnings("unchecked")
            List<String> currentValue = getConfiguration().getList(getPropertyPrefix() + currentEnumVal.name());
            if (currentValue != null) {
                user.getAuthInfos().set(currentEnumVal, currentValue);
            }
        }

        // populate the user's authInfos with all IntAuthInfoTypes
        for (IntAuthInfo currentEnumVal : IntAuthInfo.values()) {
            Integer currentValue = ConfigUtil.getInteger(
                    getConfiguration(), getPropertyPrefix() + currentEnumVal.name());
            if (currentValue != null) {
                user.getAuthInfos().set(currentEnumVal, currentValue);
            }
        }

        // populate the user's authInfos with all Date AuthInfoTypes
        for (DateAuthInfo currentEnumVal : DateAuthInfo.values()) {
            Date currentValue = null;
            try {
                // Dates must be in the form yyyy-MM-dd, e.g. "2030-12-31".
                currentValue = DateUtil.getDate(getConfiguration().getString(getPropertyPrefix() + currentEnumVal.name()), "yyyy-MM-dd");
            } catch (Exception e) {
                LOGGER.error("authenticate::error parsing date from configuration:\n" + e.getMessage());
                // A date that fails to parse is logged and skipped; the other authinfos are still
                // filled.
                continue;
            }

            if (currentValue != null) {
                user.getAuthInfos().set(currentEnumVal, currentValue);
            }
        }
        
        // populate the user's authInfos with all BooleanAuthInfoTypes
        for (BoolAuthInfo currentEnumVal : BoolAuthInfo.values()) {
            Boolean currentValue = null;
            currentValue = ConfigUtil.getBoolean(getConfiguration(), getPropertyPrefix() + currentEnumVal.name());

            if (currentValue != null) {
                user.getAuthInfos().set(currentEnumVal, currentValue);
            }
        }

        // populate the user's authInfos with all StringMapAuthInfoTypes, each value wrapped in a list
        for (StringMapAuthInfo currentEnumVal : StringMapAuthInfo.values()) {
            Map<String, String> currentValue = null;
            // Unlike the other types this result is iterated without a null check, so the map
            // authinfo is always set, even if empty.
            currentValue = getConfiguration().getStringMap(getPropertyPrefix() + currentEnumVal.name());
            Map<String, List<String>> authValue = new HashMap<String, List<String>>();
            // Each single value becomes a one-element list, e.g. {a=b} turns into {a=[b]}.
            for (Map.Entry<String, String> entry : currentValue.entrySet()) {
                List<String> authValueList = new ArrayList<String>();
                authValueList.add(entry.getValue());
                authValue.put(entry.getKey(), authValueList);
            }
            user.getAuthInfos().set(currentEnumVal, authValue);
        }
        
        return user;
    } // getDefaultUser


    public void setConfig(IConfigurationServiceProvider configuration) {
        this.configuration = configuration;
    }


    protected IConfigurationServiceProvider getConfiguration() {
        return configuration;
    }
    
    public void setPropertyPrefix(String propertyPrefix) {

        // A null or empty prefix falls back to the default one.
        if (StringUtil.isNullOrEmpty(propertyPrefix)) {
            propertyPrefix = PROPERTY_PREFIX_DEFAULT;
        }

        // Keys are built by plain concatenation, so the prefix must end with a dot; "x.auth"
        // becomes "x.auth.".
        if (!propertyPrefix.endsWith(".")) {
            propertyPrefix = propertyPrefix + ".";
        }
        this.propertyPrefix = propertyPrefix;
    }

    protected String getPropertyPrefix() {
        return propertyPrefix;
    }

    protected List<IUserManipulator> getUserManipulators() {
        return userManipulators;
    }

    /**
     * Sets a list of user manipulators that are executed in the order of their
     * List position.
     * 
     * @param userManipulators the list of user manipulators.
     */
    public void setUserManipulators(List<IUserManipulator> userManipulators) {
        this.userManipulators = userManipulators;
    }    
}
