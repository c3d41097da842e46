package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.newauth.control.authenticate.AUserNameFinderAndPasswordAuthenticator;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.DateAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringListAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;
import com.seldetia.solrbrowser.util.impl.DateUtil;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * authenticate a user using a text file
 */
public class TextFileAuthenticator extends AUserNameFinderAndPasswordAuthenticator {
    private static final String PROPERTY_PREFIX_DEFAULT = "com.seldetia.solrbrowser.auth.textfile.";
    public static final String PROPERTY_POSTFIX_ORDER = "ORDER";
    public static final String PROPERTY_ORDER_DEFAULT =
        StringAuthInfo.USERNAME.name() + ", " + StringAuthInfo.PASSWORD.name();

    private static final String CUSTOMERID_SUFFIX = "CUSTOMERID_SUFFIX";

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TextFileAuthenticator.class);

    /**
     * configuration-set order of columns
     */
    protected List<String> columnsList;

    {
        setPropertyPrefix(PROPERTY_PREFIX_DEFAULT);
    }

    /**
     * retrieves user auth info from text file(s)
     *
     * @param userNameToCheck
     *            the username to authenticate
     * @param passwordToCheck
     *            the password to authenticate. if {@code usernameOnly} this field will be ignored.
     * @param usernameOnly
     *            if {@code true}, the password will be ignored when checking the auth file
     * @return {@link UserImpl} for successful authN, or {@code null} for error or auth failure
     */
    @Override
    protected User getUser(final String userNameToCheck, final String passwordToCheck, final boolean usernameOnly) {
        if (StringUtil.isNullOrEmpty(userNameToCheck)) {
            LOGGER.error("empty passwordToCheck");
            return null;
        } else if (!usernameOnly && StringUtil.isNullOrEmpty(passwordToCheck)) {
            LOGGER.error("empty passwordToCheck");
            return null;
        }

        final List<String> pathList =
            super.getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.AUTH_TEXTFILE_USER_DATA_FILE);
        if ((pathList == null) || pathList.isEmpty()) {
            return null;
        }
        final String separator =
            super.getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.AUTH_TEXTFILE_SEPERATOR);

        if ((this.columnsList == null) || this.columnsList.isEmpty()) {
            this.columnsList =
                super.getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.AUTH_TEXTFILE_ORDER);
        }
        final int userNameIndex = this.columnsList.indexOf(StringAuthInfo.USERNAME.name());
        final int passwordIndex = this.columnsList.indexOf(StringAuthInfo.PASSWORD.name());
        if ((userNameIndex < 0) || (passwordIndex < 0)) {
            LOGGER.error("invalid userNameIndex/passwordIndex (" + userNameIndex + "/" + passwordIndex + "): "
                + this.columnsList);
            return null;
        }

        final List<User> potentialMatches = new ArrayList<>();
        for (int i = 0; i < pathList.size(); i++) {
            final String sUserFile = pathList.get(i);
            final String sUserData = FileUtil.getFileContent(sUserFile, getFileCharset().toString());
            if (StringUtil.isNullOrEmpty(sUserData)) {
                LOGGER.error("empty user data in file: " + sUserFile);
                continue;
            }
            final String asUserDataLines[] = sUserData.split("(\r){0,1}(\n)");

            String asUserData[] = null;
            for (int j = 0; j < asUserDataLines.length; j++) {
                if (StringUtil.isNullOrEmpty(asUserDataLines[j])) {
                    continue;
                }
                asUserData = asUserDataLines[j].split(separator);
                if (asUserData.length <= Math.max(userNameIndex, passwordIndex)) {
                    LOGGER.warn("invalid userdata line " + (j + 1) + " in file: " + sUserFile);
                    continue;
                }
                if (isMatchingUserInfo(asUserData, userNameToCheck, passwordToCheck, usernameOnly)) {
                    String userId = getAuthInfo(StringAuthInfo.CUSTOMER_ID.name(), this.columnsList, asUserData);
                    if (StringUtil.isNullOrEmpty(userId)) {
                        // no customer id column - fall back to the lowercase username
                        userId = userNameToCheck.toLowerCase();
                    }
                    potentialMatches
                        .add(createUserWithAuthInfo(userNameToCheck, this.columnsList, asUserData, userId));
                }
            }

        }
        final Optional<User> firstMatch = potentialMatches.stream().findFirst();
        return firstMatch.orElse(null);
    }

    /**
     * check if the user data matches the auth data
     * 
     * @param userData
     *            the user-supplied user data
     * @param userNameToCheck
     *            the username to check
     * @param passwordToCheck
     *            the password to check (for {@code usernameOnly == false})
     * @param usernameOnly
     *            the password check may be omitted
     * @return {@code true} for a match of {@code userData}
     */
    protected boolean isMatchingUserInfo(final String[] userData, final String userNameToCheck,
        final String passwordToCheck, final boolean usernameOnly) {

        final String userName = getAuthInfo(StringAuthInfo.USERNAME.name(), this.columnsList, userData);
        final String password = getAuthInfo(StringAuthInfo.PASSWORD.name(), this.columnsList, userData);
        return userNameToCheck.equalsIgnoreCase(userName) && (usernameOnly || (password != null && MessageDigest
            .isEqual(passwordToCheck.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * 
     * @param userNameToCheck
     * @param columnsList
     *            the list of column names. reflects the {@code userData[]} layout
     * @param asUserData
     * @param userId
     * @return the new user, depending on {@code userData[]}
     */
    protected UserImpl createUserWithAuthInfo(final String userNameToCheck, final List<String> columnsList,
        final String[] asUserData, final String userId) {
        final UserImpl user = getDefaultUser(userId, userNameToCheck);

        // TODO: refactor, only compute enum lists once
        // set user info
        setStringAuthInfo(columnsList, asUserData, user);
        setStringListAuthInfo(columnsList, asUserData, user);
        setIntAuthInfo(columnsList, asUserData, user);

        final String datePattern = getConfiguration().getString(getPropertyPrefix() + "DATE_PATTERN", "yyyy-MM-dd");
        setDateAuthInfo(columnsList, asUserData, user, datePattern);
        setBoolAuthInfo(columnsList, asUserData, user);

        return user;
    }

    /**
     * set the boolean fields of {@code user}, depending on {@code userData[]}
     * 
     * @param columnsList
     *            the list of column names. reflects the {@code userData[]} layout
     * @param asUserData
     * @param user
     */
    protected void setBoolAuthInfo(final List<String> columnsList, final String[] asUserData, final UserImpl user) {
        final BoolAuthInfo boolAuthInfos[] = BoolAuthInfo.values();
        for (final BoolAuthInfo boolInfo : boolAuthInfos) {
            final String authInfo = getAuthInfo(boolInfo.name(), columnsList, asUserData);
            if (!StringUtil.isNullOrEmpty(authInfo)) {
                final Boolean value = StringUtil.getBoolean(authInfo);
                if (value == null) {
                    LOGGER.error("invalid boolean value for " + boolInfo.name() + ": " + authInfo);
                } else {
                    LOGGER.debug("setting '" + boolInfo.name() + " to " + value + " for user " + user.getUserId());
                    user.getAuthInfos().set(boolInfo, value);
                }
            }
        }
    }

    /**
     * set the date fields of {@code user}, depending on {@code userData[]}
     * 
     * @param columnsList
     *            the list of column names. reflects the {@code userData[]} layout
     * @param asUserData
     * @param user
     * @param datePattern
     */
    protected void setDateAuthInfo(final List<String> columnsList, final String[] asUserData, final UserImpl user,
        final String datePattern) {
        final DateAuthInfo dateAuthInfos[] = DateAuthInfo.values();
        for (final DateAuthInfo dateInfo : dateAuthInfos) {
            final String authInfo = getAuthInfo(dateInfo.name(), columnsList, asUserData);
            if (!StringUtil.isNullOrEmpty(authInfo)) {
                final Date date = DateUtil.getDate(authInfo, datePattern);
                if (date == null) {
                    LOGGER.error("authenticate::error parsing date from text file:" + authInfo);
                } else {
                    LOGGER.debug(
                        "setting '" + dateInfo.name() + " to '" + date.toString() + "' for user " + user.getUserId());
                    user.getAuthInfos().set(dateInfo, date);
                }
            }
        }
    }

    /**
     * set the integerfields of {@code user}, depending on {@code userData[]}
     * 
     * @param columnsList
     *            the list of column names. reflects the {@code userData[]} layout
     * @param asUserData
     * @param user
     */
    protected void setIntAuthInfo(final List<String> columnsList, final String[] asUserData, final UserImpl user) {
        final IntAuthInfo intAuthInfos[] = IntAuthInfo.values();
        for (final IntAuthInfo intInfo : intAuthInfos) {
            final String authInfo = getAuthInfo(intInfo.name(), columnsList, asUserData);
            if (!StringUtil.isNullOrEmpty(authInfo)) {
                try {
                    LOGGER.debug("setting '" + intInfo.name() + " to '" + authInfo + "' for user " + user.getUserId());
                    user.getAuthInfos().set(intInfo, Integer.parseInt(authInfo));
                } catch (final NumberFormatException e) {
                    LOGGER.error("invalid int value for " + intInfo.name() + ": " + authInfo);
                }
            }
        }
    }

    /**
     * set the list text fields of {@code user}, depending on {@code userData[]}
     * 
     * @param columnsList
     *            the list of column names. reflects the {@code userData[]} layout
     * @param asUserData
     * @param user
     */
    protected void setStringListAuthInfo(final List<String> columnsList, final String[] asUserData,
        final UserImpl user) {
        final StringListAuthInfo stringListAuthInfos[] = StringListAuthInfo.values();
        for (final StringListAuthInfo stringListInfo : stringListAuthInfos) {
            final String authInfo = getAuthInfo(stringListInfo.name(), columnsList, asUserData);
            if (!StringUtil.isNullOrEmpty(authInfo)) {
                LOGGER.debug("setting '" + stringListInfo.name() + " to '" + Arrays.toString(authInfo.split(","))
                    + "' for user " + user.getUserId());
                user.getAuthInfos().set(stringListInfo, Arrays.asList(authInfo.split(",")));
            }
        }
    }

    /**
     * set the text fields of {@code user}, depending on {@code userData[]}
     * 
     * @param columnsList
     *            the list of column names. reflects the {@code userData[]} layout
     * @param asUserData
     * @param user
     */
    protected void setStringAuthInfo(final List<String> columnsList, final String[] asUserData, final UserImpl user) {
        final StringAuthInfo stringAuthInfos[] = StringAuthInfo.values();
        for (final StringAuthInfo stringInfo : stringAuthInfos) {
            final String authInfo = getAuthInfo(stringInfo.name(), columnsList, asUserData);
            if (!StringUtil.isNullOrEmpty(authInfo)) {
                LOGGER.debug("setting '" + stringInfo.name() + " to "
                    + (stringInfo == StringAuthInfo.PASSWORD ? "***" : authInfo) + " for user " + user.getUserId());
                user.getAuthInfos().set(stringInfo, authInfo);
            }
        }
    }

    /**
     * get the string representation of authInfoName from user data
     * 
     * @param authInfoName
     * @param columnsList
     * @param asUserData
     * @return the string representation of authInfoName from user data
     */
    protected String getAuthInfo(final String authInfoName, final List<String> columnsList, final String[] asUserData) {
        if (StringUtil.isNullOrEmpty(authInfoName)) {
            LOGGER.error("empty authInfoName");
            return null;
        }
        String authInfo = null;
        try {
            final int column = columnsList.indexOf(authInfoName);
            if (column >= 0) {
                if (asUserData.length > column) {
                    authInfo = asUserData[column];
                    if (StringUtil.isNullOrEmpty(authInfo)) {
                        return null;
                    }
                    return authInfo;
                } else {
                    LOGGER.warn("invalid column " + column + " for authInfo '" + authInfoName + "'");
                    return null;
                }
            }
            return null;
        } finally {
            // check alternatives
            if (StringUtil.isNullOrEmpty(authInfo) && authInfoName.equals(StringAuthInfo.USERNAME.name())) {
                return getAuthInfo(StringAuthInfo.EMAIL.name(), columnsList, asUserData);
            }
            if (authInfoName.equals(StringAuthInfo.CUSTOMER_ID.name()) && !StringUtil.isNullOrEmpty(authInfo)) {
                final String suffix = getAuthInfo(CUSTOMERID_SUFFIX, columnsList, asUserData);
                if (!StringUtil.isNullOrEmpty(suffix)) {
                    return authInfo + "-" + suffix;
                }
            }

        }
    }

    @Override
    public User findUser(final String username) {
        return this.getUser(username, null, true);
    }

    private Charset getFileCharset() {
        final String sCharset =
            getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.AUTH_TEXTFILE_CHARSET);
        try {
            return Charset.forName(sCharset);
        } catch (final IllegalArgumentException e) {
            LOGGER.error(
                "configured charset not valid: " + sCharset + "; using default: " + Charset.defaultCharset(), e);
            return Charset.defaultCharset();
        }
    }

}
