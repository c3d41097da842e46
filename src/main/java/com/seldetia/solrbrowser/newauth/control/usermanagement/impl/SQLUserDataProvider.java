/*
 * Stores and edits user accounts in a SQL database. Each operation asks SQLQueryBuilder for a
 * statement string, runs it through SqlUtil on one shared, lazily opened connection, and maps the
 * ResultSet into model objects with ResultSetConverter. An account is a main user record plus one
 * or more sub-user rows, and pending e-mail confirmations live in their own table. Both helpers
 * are created in init, so init must run before any query method. Most methods catch exceptions,
 * log them and return null or false, but several let them propagate.
 */
package com.seldetia.solrbrowser.newauth.control.usermanagement.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.newauth.control.usermanagement.IEditableUserDataProvider;
import com.seldetia.solrbrowser.newauth.model.usermanagement.IRegistrationCode;
import com.seldetia.solrbrowser.newauth.model.usermanagement.ISubUser;
import com.seldetia.solrbrowser.newauth.model.usermanagement.IUserData;
import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.MailsToConfirm;
import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.RegistrationCode;
import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.SubUser;
import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.UserData;
import com.seldetia.solrbrowser.util.impl.IPUtil;
import com.seldetia.solrbrowser.util.impl.SqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;

public class SQLUserDataProvider implements IEditableUserDataProvider{
    private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(SQLUserDataProvider.class);
    
    /**
     * Joins the registration code list into one column value in updateUser, e.g. ["A","B"] becomes
     * "A|B".
     */
    protected final static String STRING_LIST_SEPARATOR = "|";
    
    /* Prefix der Properties, mit denen die SQL-Verbindung aufgebaut wird */
    private String propertyPrefix;
    
    /* klasse die die SQL-Statements erzeugt */
    private SQLQueryBuilder queryBuilder;
    
    /* konvertiert die Resultsets in Objekte */
    private ResultSetConverter resultSetConverter;
    
    /**
     * One connection for the whole instance: opened on the first getConnection call and reused by
     * every later statement until destroy closes it.
     */
    private Connection sqlConnection;
    
    /**
     * Together with propertyPrefix, passed to SqlUtil.getConnection, so both must be set before
     * the first database access.
     */
    private IConfigurationServiceProvider config;
    
    
    public void setConfig(IConfigurationServiceProvider config){
        this.config = config;
    }
    
    /**
     * Creates each helper only if it is still null, so helpers assigned beforehand are kept. Every
     * query method dereferences queryBuilder, so this must run first.
     */
    @PostConstruct
    public void init(){
        if (queryBuilder==null){
            queryBuilder = new SQLQueryBuilder();
        }
        if (resultSetConverter==null){
            resultSetConverter = new ResultSetConverter();
        }
    }
    
    /**
     * The field is left set after closing, so getConnection will not open a new connection
     * afterwards; destroy belongs at the end of the instance's life.
     */
    public void destroy(){
        if (sqlConnection!=null){

            SqlUtil.closeConnection(sqlConnection);
        }            
    }
    
    /**
     * No try/catch here, so query and conversion errors reach the caller. All matching rows are
     * returned in a new list, which is empty when nothing matches.
     */
    public List<IUserData> getUserDataByUserName(String loginName) {
        ResultSet result = null;
        List<IUserData> users = null;;
        String sqlQuery = queryBuilder.builderUserDataByLoginNameQuery(loginName);
        result = SqlUtil.executeQuery(getConnection(), sqlQuery);
        users = new LinkedList<IUserData>();
        users.addAll(resultSetConverter.resultSetToUserData(result));
        return users;
    }

    /**
     * The IP query takes no argument: it loads the users with IP data and matches in Java with
     * IPUtil.validateIP against each stored IP string. The first match in query order wins. The
     * result is null when nothing matches or an error occurs.
     */
    public IUserData getUserDataByIP(String ip) {
        ResultSet result = null;
        IUserData userData = null;
        try{
        String sqlQuery = queryBuilder.buildUserDataByIPQuery();
        result = SqlUtil.executeQuery(getConnection(), sqlQuery);
        List<UserData> userList = resultSetConverter.resultSetToUserData(result);
        for (UserData ipuser:userList){
            if (IPUtil.validateIP(ip, ipuser.getIpString())){
                userData = ipuser;
                break;
            }
           
        }
        }catch(Exception e){
            LOGGER.error("Fehler beim abfragen der Benutzer für die IP "+ip, e);
        }

        return userData;
    }

    /**
     * Returns only the first matching row; null when there are no rows or on error.
     */
    public IUserData getUserDataByregCodeString(String regCodeString) {
        List<UserData> users = null;
        IUserData user = null;
        ResultSet result = null;
        try{
            String sqlQuery = queryBuilder.builderUserDataByRegCodeQuery(regCodeString);
            result = SqlUtil.executeQuery(getConnection(), sqlQuery);
            users = resultSetConverter.resultSetToUserData(result);
            if (users.size()<1){
                return null;
            }
            user = users.get(0); 
        }catch (Exception e) {
            LOGGER.error("Es gab einen Fehler beim Abfragen der User mit regCode "+regCodeString, e);
        }
        return user;
    }

    /**
     * Success is judged by the value SqlUtil.executeUpdate returns: null or 0 gives false, 1 or
     * more gives true. Exceptions are logged and also give false.
     */
    public boolean saveMailToConfirm(int subUserId, String email,
            String mailConfirmCode) {
        boolean created = false;

        try {
            MailsToConfirm mtc = new MailsToConfirm();
            mtc.setSubUserId(subUserId);
            mtc.setEmail(email);
            mtc.setConfirmCode(mailConfirmCode);
            Integer mtcId = null;
            String insertStatement = queryBuilder.buildMailToConfirmInsert(mtc);
            mtcId = SqlUtil.executeUpdate(
                    getConnection(), insertStatement);
            if (mtcId != null && mtcId > 0) {
                created = true;
            }

        } catch (Exception e) {
            LOGGER.error(
                    "Beim Speichern der Bestätigungsmail ist ein Fehler aufgetreten.",
                    e);
        }

        return created;
    }

    /**
     * Removes only the first entry matching the sub-user and address. It returns true as soon as
     * an entry was found, even if the delete then fails, because that error is only logged. It
     * returns false only when no entry matched.
     */
    public boolean deleteMailToConfirm(int subUserId, String email){
        MailsToConfirm mtc = getUniqueMailsToConfirm(subUserId,email);
        String deleteStatement = queryBuilder.buildDeleteMailToConfirmStatement(mtc);
        if (mtc!=null){

            try {
                SqlUtil.executeUpdate(
                        getConnection(), deleteStatement);
            } catch (Exception e) {
                LOGGER.error("Beim Löschen des Eintrags "+mtc.getId()+" ist ein Fehler aufgetreten.Verwendetes Statement : "+deleteStatement,e);
            }

            return true;
        }
        return false;
    }


    /**
     * The query is built with a null e-mail to select the sub-user's confirmations, which are then
     * deleted one statement at a time. A failed delete does not stop the rest but makes the result
     * false. Errors in the initial query are not caught.
     */
    public boolean deleteAllMailsToConfirm(int subUserId) {
        boolean noErrors = true;
        String sqlQuery = queryBuilder.buildMailsToConfirmQuery(subUserId,null);
        ResultSet result = SqlUtil.executeQuery(getConnection(), sqlQuery);
        List<MailsToConfirm> emails = resultSetConverter.resultSetToMailsToConfirm(result);
        for (MailsToConfirm current:emails){
            String deleteStatement = queryBuilder.buildDeleteMailToConfirmStatement(current);
            try {
                SqlUtil.executeUpdate(
                        getConnection(), deleteStatement);
            } catch (Exception e) {
                LOGGER.error("Eine Mail konnte nicht gelöscht werden.Delete Statement: "+deleteStatement, e);
                noErrors = false;
            }
        }
        return noErrors;
    }

    /**
     * Null when no confirmation entry exists for this sub-user and address, or when reading it
     * fails.
     */
    public String getMailConfirmCode(int subUserId, String email) {
        String confirmCode = null;
        try {
            MailsToConfirm mtc = getUniqueMailsToConfirm(subUserId, email);
            if (mtc != null) {
                confirmCode = mtc.getConfirmCode();
            }
        } catch (Exception e) {
            LOGGER.error("Bestätigungscode zur Mail " + email
                    + " konnte nicht ausgelesen werden.", e);
        }

        return confirmCode;
    }

    /**
     * Two steps: insert the main user record, then use the first generated key as the parent id
     * for the sub-user row. Both are separate statements with no transaction, so if the second
     * fails the main record stays and the method returns false.
     */
    public boolean saveNewUser(IUserData inputUserData) {
        UserData userData = new UserData();
        List<Integer> generatedIds = null;
        try {

            userData.setUniqueUserId(inputUserData.getUniqueUserId());
            userData.setCustomerId(inputUserData.getCustomerId());
            userData.setTotalLicCount(inputUserData.getTotalLicCount());
            userData.setExpireDate(inputUserData.getExpireDate());
            userData.setRegCodes(inputUserData.getRegCodes());
            if (inputUserData.getIpString() != null) {
                userData.setIpString(inputUserData.getIpString());
            }
            String saveUserStatement = queryBuilder.buildSaveUserStatement(inputUserData);
            generatedIds = SqlUtil.executeInsert(getConnection(),
                    saveUserStatement);
        } catch (Exception e) {
            LOGGER.error("Fehler beim Anlegen des Benutzers", e);
            return false;
        }

        try {
            SubUser subUser = new SubUser();
            subUser.setLoginName(inputUserData.getLoginName());
            subUser.setEmail(inputUserData.getEmail());
            subUser.setPassword(inputUserData.getPassword());
            // A sub-user created together with its main user is stored with the mail already
            // confirmed, so it gets no confirmation entry.
            subUser.setMailConfirmed(true);
            subUser.setMainUser(inputUserData.isMainUser());
            subUser.setLicCount(inputUserData.getLicCount());
            // Without a generated key no sub-user is written, and the method falls through to
            // false.
            if (generatedIds != null && generatedIds.size() > 0) {
                String saveSubUserStatement = queryBuilder
                        .buildSaveSubUserStatement(subUser, generatedIds.get(0));
                SqlUtil.executeUpdate(getConnection(),
                        saveSubUserStatement);
                return true;
            }
        } catch (Exception e) {
            LOGGER.error("Fehler beim Anlegen des SubBenutzers. InsertStatement: "
                    , e);
        }
        return false;
    }

    /**
     * Null when no stored code matches the given string.
     */
    public IRegistrationCode getRegistrationCode(String registrationCode) {
        RegistrationCode regCode = loadRegistrationCode(registrationCode);
        return regCode;

    }
    
    /**
     * Uses only the first row if several codes match; null when none do.
     */
    private RegistrationCode loadRegistrationCode(String registrationCode){
        String regCodeQuery = queryBuilder.buildRegistrationCodeQuery(registrationCode);
        ResultSet result = SqlUtil.executeQuery(getConnection(), regCodeQuery);
        List<RegistrationCode> regCodes = resultSetConverter.resultSetToRegistrationCode(result);
        if(regCodes.size()>0){
            return regCodes.get(0);
        }else{
            return null;
        }
    }

    /**
     * Loads the stored code by its code string and copies in the validity, multi-code flag and
     * expiry from the argument. It then writes those three columns back with a parameterised
     * update keyed on the code string. Returns false when the code is not found or any step
     * throws.
     */
    public boolean updateRegistrationCode(IRegistrationCode registrationCode) {
        boolean bRet =false;
        try{
            RegistrationCode hibRegCode = loadRegistrationCode(registrationCode.getRegistrationCode());
            if (hibRegCode==null){
                return false;
            }
                hibRegCode.setIsValid(registrationCode.getIsValid());
                hibRegCode.setMultiCode(registrationCode.isMultiCode());
                hibRegCode.setExpiry(registrationCode.getExpiry());
                // try-with-resources closes only the statement; the shared connection stays open
                // for later calls.
                try (PreparedStatement update = getConnection().prepareStatement(
                        "UPDATE REGISTRATIONCODES SET isValid=?, multiCode=?, expiry=? WHERE registrationCode=?")) {
                    update.setBoolean(1, hibRegCode.getIsValid());
                    update.setBoolean(2, hibRegCode.isMultiCode());
                    // The expiry is converted through its millisecond time into java.sql.Date, and
                    // a null expiry writes SQL NULL.
                    update.setDate(3, hibRegCode.getExpiry() == null ? null : new java.sql.Date(hibRegCode.getExpiry().getTime()));
                    update.setString(4, hibRegCode.getRegistrationCode());
                    update.executeUpdate();
                }
                bRet = true;
        }catch(Exception e){
            LOGGER.error("Registrierungscode konnte nicht geladen werden.",e);
        }
        return bRet;
    }

  
    /**
     * First reloads the stored main record by id and overwrites its fields, then reloads the
     * sub-user by the stored record's sub-user id and overwrites that. Each is written with its
     * own update. If the sub-user is missing, the main record has already been updated when false
     * is returned.
     */
    public boolean updateUser(IUserData userData) {

        try {
            IUserData hUserData = getUserById(userData.getId());
            if (hUserData == null) {
                LOGGER.error("updateUser: user not found: "+userData.getId());
                return false;
            }
            hUserData.setUniqueUserId(userData.getUniqueUserId());
            hUserData.setCustomerId(userData.getCustomerId());
            hUserData.setTotalLicCount(userData.getTotalLicCount());
            hUserData.setExpireDate(userData.getExpireDate());
            
            String ipString = userData.getIpString();

            // An empty IP string is stored as null, the same as no IP at all.
            if(ipString != null && !ipString.isEmpty()) {
                hUserData.setIpString(userData.getIpString());
            } else {
                hUserData.setIpString(null);
            }

            List<String> registrationCodes = userData.getRegCodes();
            // A null or empty list clears the column. One code "A" is stored as "A", and two codes
            // "A","B" as "A|B".
            if(registrationCodes != null && registrationCodes.size() >= 1) {
                hUserData.setRegCodeString(StringUtils.join(registrationCodes.iterator(), STRING_LIST_SEPARATOR));
            } else {
                hUserData.setRegCodeString(null);
            }
            
            
            String updateUserStatement = queryBuilder.buildUpdateUserStatement(hUserData);
            SqlUtil.executeUpdate(getConnection(),updateUserStatement);
            SubUser subUser = getSubUser(hUserData.getSubUserId());
            if (subUser == null) {
                LOGGER.error("updateUser: subuser not found: "+userData.getSubUserId());
                return false;
            }
            // The sub-user takes all these values from the argument, including the password and
            // the confirmed flag, replacing what was stored.
            subUser.setLoginName(userData.getLoginName());
            subUser.setEmail(userData.getEmail());
            subUser.setMailConfirmed(userData.isMailConfirmed());
            subUser.setMainUser(userData.isMainUser());
            subUser.setPassword(userData.getPassword());
            subUser.setLicCount(userData.getLicCount());
            subUser.setSubUserId(userData.getSubUserId());
            
            String statement = queryBuilder.buildSubUserUpdateStatement(subUser);
            SqlUtil.executeUpdate(getConnection(), statement);
            return true;
        } catch (Exception e) {
            LOGGER.error("",e);
            return false;
        }
    }

    /**
     * Returns an empty list when the main user has no sub-users, but null when the query or
     * conversion throws.
     */
    public List<ISubUser> getSubUsers(int id) {
        List<ISubUser> subUsers = null;
        try {

            String sqlQuery = queryBuilder.buildSubUserFromMainUserQuery(id);
            ResultSet result;

            result = SqlUtil.executeQuery(getConnection(), sqlQuery);
            subUsers = new LinkedList<ISubUser>();
            subUsers.addAll(resultSetConverter.resultSetToSubUser(result));
        } catch (Exception e) {
           LOGGER.error("",e);
        }
        return subUsers;
    }

    /**
     * True when at least one user row matches the address. Exceptions are not caught here.
     */
    public boolean isEmailExist(String email) {
        String sqlQuery = queryBuilder.buildUserDataByMailQuery(email);
        ResultSet result = SqlUtil.executeQuery(getConnection(), sqlQuery);
        List<UserData> users = resultSetConverter.resultSetToUserData(result);
        return users.size() > 0;
    }



    /**
     * For an unknown id, get(0) on the empty list throws; that exception is caught and logged, so
     * the method returns null.
     */
    public IUserData getUserById(int id) {
        UserData userData = null;
        ResultSet result = null;
        
        try {
            String sqlQuery = queryBuilder.buildUserDataByIDQuery(id);
        result = SqlUtil.executeQuery(getConnection(), sqlQuery);
        userData =resultSetConverter.resultSetToUserData(result).get(0);
        } catch (Exception e) {
            LOGGER.error("",e);
        }

        return userData;
    }

    /**
     * Null when no row matches or the lookup throws.
     */
    public ISubUser getSubUserById(int id) {
        SubUser subUser = null;
        try{
            String query = queryBuilder.buildSubUserQuery(id);
            ResultSet result = SqlUtil.executeQuery(getConnection(), query);
            List<SubUser> subUsers = resultSetConverter.resultSetToSubUser(result);
            if (!subUsers.isEmpty()){
                subUser = subUsers.get(0);
            }
            
        }catch (Exception e){
            LOGGER.error("",e);
        }
        return subUser;
    }
    
    /**
     * Writes the sub-user exactly as given, with no check that the row exists or that it changed.
     */
    public boolean updateSubUser(ISubUser subUser){
        try {
            
            String statement = queryBuilder.buildSubUserUpdateStatement(subUser);
            SqlUtil.executeUpdate(getConnection(), statement);
            return true;
        } catch (Exception e) {
            LOGGER.error("",e);
            return false;
        }
    }

    /**
     * Runs one update per sub-user to move it under mainId. The first failure stops the loop
     * without logging, and updates already run are kept. An empty collection returns true.
     */
    public boolean updateSubUserMainId(int mainId, Collection<ISubUser> subUsers) {
        try {

            for (ISubUser subUser : subUsers){
                String statement = queryBuilder.buildSubUserUpdateUserIdStatement(mainId, subUser);
                SqlUtil.executeUpdate(getConnection(),statement);
            }
            
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * On success the generated key is written back into the passed sub-user object, so the
     * caller's instance gets its new id.
     */
    public boolean addSubUser(int userDataId, ISubUser subUser) {
        boolean bRet = false;

        try{
            String statement = queryBuilder.buildSaveSubUserStatement(subUser, userDataId);
            List<Integer> newSubuserId = SqlUtil.executeInsert(getConnection(), statement);
            if (newSubuserId!=null && !newSubuserId.isEmpty()){
                subUser.setSubUserId(newSubuserId.get(0));
                bRet = true;
            }
        }catch (Exception e){
            LOGGER.error("",e);
        }

        return bRet;
    }
    
    /**
     * The value returned by executeUpdate is not checked, so true means only that no exception
     * occurred.
     */
    public boolean deleteSubUser(int subUserId){
        try{
            String statement = queryBuilder.buildDeleteSubUserStatement(subUserId);
            SqlUtil.executeUpdate(getConnection(), statement);
            return true;
        }catch(Exception e){
            LOGGER.error("",e);
            return false;
        }
    }

    /**
     * Shared by deleteMailToConfirm and getMailConfirmCode. Returns the first matching
     * confirmation, or null when there is none or the query fails.
     */
    private MailsToConfirm getUniqueMailsToConfirm(int subUserId,String email) {
        MailsToConfirm mtc = null;
        String sqlQuery = queryBuilder.buildMailsToConfirmQuery(subUserId,email);
        try {
            ResultSet result = SqlUtil.executeQuery(getConnection(), sqlQuery);
            List<MailsToConfirm> emails = resultSetConverter.resultSetToMailsToConfirm(result);
            if (emails.size()!=0){
                mtc = emails.get(0);
            }

        } catch (Exception e) {
            LOGGER.error("Mail zum User konnte nicht ausgelesen werden. SQL Query: "+sqlQuery,e);
        }
        return mtc;
    }
    
    /**
     * The same lookup as getSubUserById, but it returns the concrete SubUser type for updateUser.
     */
    private SubUser getSubUser(int subUserId){
        SubUser subUser = null;
        try{
            String sqlQuery = queryBuilder.buildSubUserQuery(subUserId);
            ResultSet result = SqlUtil.executeQuery(getConnection(), sqlQuery);
            List<SubUser> subusers = resultSetConverter.resultSetToSubUser(result);
            if (subusers.size()!=0){
                subUser = subusers.get(0);
            }
            
        }catch (Exception e){
            LOGGER.error("Fehler beim auslesen der SubBenutzer.",e);
        }
        return subUser;
    }

    /**
     * True whenever the statement runs without an exception; the number of affected rows is not
     * checked.
     */
    public boolean deleteUser(int userId) {
        String statement = queryBuilder.buildDeleteUserStatement(userId);
        try {
            SqlUtil.executeUpdate(getConnection(), statement);
            return true;
        } catch (Exception e) {
            LOGGER.error("",e);
            return false;
        } 
    }

    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    /**
     * Only read when the connection is first opened, so changing it afterwards has no effect on
     * the open connection.
     */
    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

  
    
    /**
     * Transactions are not handled here. All three transaction methods do nothing and return
     * false, so every statement above takes effect on its own.
     */
    public boolean beginTransaction(){
        return false;
    }
    
    public boolean commitTransaction(){
        return false;
    }
    
    public boolean rollbackTransaction(){
        return false;
    }

    public IConfigurationServiceProvider getConfig() {
        return config;
    }

    /**
     * Opens the connection on the first call and returns the same object on every later call,
     * without checking whether it is still open.
     */
    public Connection getConnection() {
        if (sqlConnection==null){
            sqlConnection = SqlUtil.getConnection(config,propertyPrefix);
        }
        return sqlConnection;
    }
   
}
