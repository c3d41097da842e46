package com.seldetia.solrbrowser.control.authenticate.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.IUserRegister;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.DateAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringListAuthInfo;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHIProgrammingUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation which handled the user register by means of a text file with user information. Columns in the text file
 * are separated with the configured separator.
 * 
 */
public class TextFileUserRegister implements IUserRegister {

    /**
     * Ends with a dot so configuration entry names can be appended directly.
     */
    private static final String PROPERTY_PREFIX_DEFAULT = "com.seldetia.solrbrowser.auth.textfile.";
    private String propertyPrefix = PROPERTY_PREFIX_DEFAULT;
    
    /** logger */
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TextFileUserRegister.class);
    
    /**
     * Column names in file order, loaded lazily; the index of a name in this list is its column
     * position in each line.
     */
    private List<String> columnsList;
    private String separator;
    /**
     * Path to text file where user datas are found.
     */
    private String realPath = "";

    private IConfigurationServiceProvider configuration;
    
    /*
     * (non-Javadoc)
     * 
     * @see com.seldetia.solrbrowser.control.IUserRegister#createUser(com.seldetia.solrbrowser.newauth.model.authenticate.User)
     */
    @Override
    public synchronized boolean createUser(User newUser) {
        // the user is only written into the text file if the user name is not used yet
        boolean isUserNameFree = isUserNameFree(newUser);
        // Because this method is synchronized, two concurrent createUser calls on the same
        // instance cannot both pass the name check and insert the same name.
        if (isUserNameFree) {
            return insertNewUser(newUser);
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldetia.solrbrowser.control.IUserRegister#getUserQuestion(java.lang.String)
     */
    @Override
    public String getUserQuestion(String userName) {
        return this.getSupportQuestion(userName);
    }

    /**
     * Insert new user in file
     * 
     * @param user
     *            the new user
     * @return true if successfully created, else false
     */
    private boolean insertNewUser(User user) {
        // checking input arguments
        if (SHIProgrammingUtil.checkForNull(true, user)) {
            return false;
        }
        
        // Set the needed columns from config, if we have not set the order already
        this.setColumnsAndSeperator();
        
        // setting the user data in the text file
        int userNameIndex = this.columnsList.indexOf(StringAuthInfo.USERNAME.name());
        int passwordIndex = this.columnsList.indexOf(StringAuthInfo.PASSWORD.name());
        int groupsIndex = this.columnsList.indexOf(StringListAuthInfo.USERGROUPS.name());
        int expireDateIndex = this.columnsList.indexOf(DateAuthInfo.EXPIREDATE.name());
        int licNumberIndex = this.columnsList.indexOf(IntAuthInfo.LICENSECOUNT.name());
        
        int questionIndex = this.columnsList.indexOf(StringAuthInfo.PASSWORD_HINT.toString());
        
        // A line break or separator inside a value would split the record into extra lines or
        // columns when the file is read back. The hint is only checked when a hint column exists.
        if (!isStorableField(user.getAuthInfos().get(StringAuthInfo.USERNAME))
                || !isStorableField(user.getAuthInfos().get(StringAuthInfo.PASSWORD))
                || (questionIndex > -1 && !isStorableField(user.getAuthInfos().get(StringAuthInfo.PASSWORD_HINT)))) {
            LOGGER.warn("user data contains line breaks or the column separator, user not created");
            return false;
        }
        
        // Filled with empty strings first so that columns can be set by index and columns without
        // a value are written as empty fields.
        List<String> newUser = new ArrayList<String>();
        for(int counter = 0;counter < this.columnsList.size();counter++){
            newUser.add("");
        }
        
        // group of new users is taken from the configuration
        String group = getConfiguration().getString("com.seldetia.solrbrowser.auth.group");
        
        // Set user name
        newUser.set(userNameIndex, user.getAuthInfos().get(StringAuthInfo.USERNAME));
        newUser.set(passwordIndex,user.getAuthInfos().get(StringAuthInfo.PASSWORD));
        if(groupsIndex >-1){
            newUser.set(groupsIndex, group);            
        }

        if(expireDateIndex >-1){
            newUser.set(expireDateIndex, "");            
        }
        
        if(licNumberIndex >-1){
            newUser.set(licNumberIndex, "*");            
        }
        
        if(questionIndex > -1){
            newUser.set(questionIndex, user.getAuthInfos().get(StringAuthInfo.PASSWORD_HINT));
        }
        
        StringBuffer content = new StringBuffer();
        // The line break is written before the record, so each insert starts a new line even if
        // the file does not end with one. With columns USERNAME,PASSWORD and separator ";" this
        // appends "\nname;pw".
        content.append(System.getProperty("line.separator"));
        for(int counter = 0;counter < newUser.size();counter++){
            content.append(newUser.get(counter));
            if(counter < newUser.size() - 1){
                content.append(this.separator);
            }
        }

        // determine the folder of the user data file
        String sUserFile = this.getRealPath();
        File userFile = new File(sUserFile);
        String filePath = userFile.getAbsolutePath();
        // When the path is not an existing directory, for example a file that does not exist yet,
        // the folder is the part before the last separator: "/data/users.txt" gives "/data".
        if(!userFile.isDirectory()){
            String absPath = userFile.getAbsolutePath();
            filePath = absPath.substring(0,absPath.lastIndexOf(File.separator));
        }
        
        // Create all folders nesscarry if file is not exists
        if(!FileUtil.exists(filePath)){
            FileUtil.createFullPath(filePath);
        }
        // Opened in append mode, so existing users are kept.
        FileUtil.writeInFile(content.toString(), sUserFile, true);
        return true;
    }
    
    /**
     * Checks that a value can be written as a single column of a line in the user data file.
     * 
     * @param value the column value
     * @return true if the value contains neither line breaks nor the column separator
     */
    private boolean isStorableField(String value) {
        if (value == null) {
            return true;
        }
        // Both characters are rejected because reading splits lines on "\n" with an optional
        // preceding "\r".
        if (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0) {
            return false;
        }
        if (StringUtil.isNullOrEmpty(this.separator)) {
            return true;
        }
        // Checked literally because the writer joins values with the plain separator, and as a
        // regex because reading splits lines with String.split, which treats the separator as a
        // regex.
        return !value.contains(this.separator) && !Pattern.compile(this.separator).matcher(value).find();
    }
    
    /**
     * Check the user name for existent or not.
     * 
     * @param user input
     * @return true if username not exists, else false
     */
    private boolean isUserNameFree(User user) {
        // checking input arguments
        if (SHIProgrammingUtil.checkForNull(true, user)) {
            return false;
        }
        String sUserFile = this.getRealPath();
        String sUserData = FileUtil.getFileContent(sUserFile);
        // A missing or empty file means no name is taken, so the first user can be created.
        if(StringUtil.isNullOrEmpty(sUserData)) {
            LOGGER.error("empty user data in file: " + sUserFile);
            return true;
        }
        
        // set the needed columns, if we have not set the order already 
        this.setColumnsAndSeperator();
        
        // checks if we can find the user name
        int userNameIndex = this.columnsList.indexOf(StringAuthInfo.USERNAME.name());
        
        String[] asUserDataLines = sUserData.split("(\r){0,1}(\n)");
        for (int i = 0; i < asUserDataLines.length; i++) {
            // ignore lines, which are commented out
            if (asUserDataLines[i].trim().startsWith("#")) {
                continue;
            }
            // remove comments that might be appended after the particular information in the line 
            String[] asUserData = asUserDataLines[i].replaceFirst("#(.*)", "").split(this.separator);
            if (asUserData.length <= userNameIndex) { // field not available in the line
                LOGGER.warn("invalid user data line: " + (i + 1));
                continue;
            }
            // Names are compared ignoring case, so "Alice" is taken when "alice" exists.
            if (user.getAuthInfos().get(StringAuthInfo.USERNAME).equalsIgnoreCase(asUserData[userNameIndex])) {
                // argument user name found, not free
                return false;
            }
        }
        
        // not found in user data file, so we can reuse for this user
        return true;
    }
    
    /**
     * Loads the column order and the separator from the configuration, unless the column order is already set
     * and not empty.
     */
    protected void setColumnsAndSeperator () {
        // Set the needed columns, if we have not set the order already
        if (this.columnsList == null || this.columnsList.isEmpty()) {
            // The separator is reloaded only together with the column order, so both come from the
            // same property prefix.
            this.columnsList = getConfiguration().getListEntry(this.getPropertyPrefix(), PropertieEntry.AUTH_TEXTFILE_ORDER);
            this.separator = getConfiguration().getStringEntry(this.getPropertyPrefix(), PropertieEntry.AUTH_TEXTFILE_SEPERATOR);
        }        
    }

    /**
     * Loads the support question for the given user name.
     * 
     * @param userName the user name
     * @return the support question
     */
    public String getSupportQuestion(String userName) {
        // Check the user datas and find question for the same user name
        if (SHIProgrammingUtil.checkForNull(true, userName)) {
            return null;
        }
        
        // read content of data file
        String sUserFile = this.getRealPath();
        String sUserData = FileUtil.getFileContent(sUserFile);
        if(StringUtil.isNullOrEmpty(sUserData)) {
            LOGGER.error("empty user data in file: " + sUserFile);
            return null;
        }
        
        // set the needed columns, if we have not set the order already 
        this.setColumnsAndSeperator();
        
        // checks if we can find the user name
        int userNameIndex = this.columnsList.indexOf(StringAuthInfo.USERNAME.name());
        int questionIndex = this.columnsList.indexOf(StringAuthInfo.PASSWORD_HINT.name());
        // Skipping lines shorter than the larger index keeps both lookups within the line.
        int maxCol = Math.max(userNameIndex, questionIndex);
        
        String[] asUserDataLines = sUserData.split("(\r){0,1}(\n)");
        for (int i = 0; i < asUserDataLines.length; i++) {
            // ignore lines, which are commented out
            if (asUserDataLines[i].trim().startsWith("#")) {
                continue;
            }
            // remove comments that might be appended after the particular information in the line
            String[] asUserData = asUserDataLines[i].replaceFirst("#(.*)", "").split(this.separator);
            if (asUserData.length <= maxCol) { // field not available in the line
                LOGGER.warn("invalid user data line: " + (i + 1));
                continue;
            }
            // The first matching line wins.
            if (userName.equalsIgnoreCase(asUserData[userNameIndex])) {
                // When no hint column is configured, questionIndex is -1; the access throws and
                // null is returned.
                try {                
                    return asUserData[questionIndex];
                }catch(Exception e){
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Gets the path of the user data file from the configuration; the first configured entry is used and kept
     * for later calls.
     * 
     * @return the real path
     */
    public String getRealPath() {
        // Cached after the first non-blank value; a blank result is looked up again on every call.
        if(StringUtils.isBlank(this.realPath )) {
            List <String> filesPath = getConfiguration().getListEntry(this.getPropertyPrefix(), PropertieEntry.AUTH_TEXTFILE_USER_DATA_FILE);

            // Only the first configured entry is used, and an empty list makes get(0) throw
            // IndexOutOfBoundsException.
            this.realPath = filesPath.get(0);
            if(StringUtils.isBlank(this.realPath)){
                LOGGER.error("Could not get path to userdata.txt!");
            }
        }
        return this.realPath; 
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.seldetia.solrbrowser.control.IUserRegister#getConfiguration()
     */
    @Override
    public IConfigurationServiceProvider getConfiguration() {
        return this.configuration;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldetia.solrbrowser.control.IUserRegister#setConfiguration(com.seldetia.solrbrowser.configuration.manager.
     * IConfigurationServiceProvider)
     */
    @Override
    public void setConfiguration(IConfigurationServiceProvider configuration) {
        this.configuration = configuration;
    }

    public void setPropertyPrefix(String propertyPrefix) {
        // Null or empty falls back to the default prefix.
        if (StringUtil.isNullOrEmpty(propertyPrefix)) {
            propertyPrefix = PROPERTY_PREFIX_DEFAULT;
        }
        // Adds the trailing dot, so "my.prefix" becomes "my.prefix.".
        if (!propertyPrefix.endsWith(".")) {
            propertyPrefix = propertyPrefix + ".";
        }
        this.propertyPrefix = propertyPrefix;
    }

    protected String getPropertyPrefix() {
        return this.propertyPrefix;
    }
}
