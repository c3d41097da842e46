/*
 * Implements the editable user data provider over a single lazily opened JDBC connection: each
 * operation builds SQL text through JoomlaSQLQueryBuilder, runs it with SqlUtil and maps rows with
 * JoomlaResultSetConverter. setConfig and setPropertyPrefix must be called before init, because
 * the query builder captures both when created. The connection is shared by all calls on an
 * instance and closed only by destroy. Saving a new user runs three inserts in one manual
 * transaction, while updates run in the connection's current commit mode.
 */
package com.seldetia.solrbrowser.newauth.control.usermanagement.joomla.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.newauth.control.usermanagement.joomla.IEditableUserDataProvider;
import com.seldetia.solrbrowser.newauth.model.usermanagement.joomla.impl.JoomlaUserData;
import com.seldetia.solrbrowser.util.impl.SHIListUtil;
import com.seldetia.solrbrowser.util.impl.SqlUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;

public class JoomlaSQLUserDataProvider implements IEditableUserDataProvider {

  private static final ISHILogger LOGGER =
      ShiLoggerFactory.getLogger(JoomlaSQLUserDataProvider.class);

  protected static final String STRING_LIST_SEPARATOR = "|";

  private String propertyPrefix;

  private JoomlaSQLQueryBuilder queryBuilder;
  private JoomlaResultSetConverter resultSetConverter;

  private Connection sqlConnection;
  private IConfigurationServiceProvider config;

  public void setConfig(IConfigurationServiceProvider config) {
    this.config = config;
  }

  @PostConstruct
  public void init() {
    // The null checks keep any builder or converter already present, so repeated calls keep the
    // first instances.
    if (queryBuilder == null) {
      queryBuilder = new JoomlaSQLQueryBuilder(getConfig(), getPropertyPrefix());
    }
    if (resultSetConverter == null) {
      resultSetConverter = new JoomlaResultSetConverter();
    }
  }

  public void destroy() {
    if (sqlConnection != null) {
      SqlUtil.closeConnection(sqlConnection);
    }
  }

  @Override
  public List<JoomlaUserData> getUserDataByUserName(String loginName) {
    ResultSet result = null;
    List<JoomlaUserData> users = new LinkedList<>();
    String sqlQuery = queryBuilder.builderUserDataByLoginNameQuery(loginName);
    Connection con = getConnection();
    if (con != null) {
      result = SqlUtil.executeQuery(con, sqlQuery);
      if (result != null) {
        users.addAll(resultSetConverter.resultSetToUserData(result));
      }
    }
    return users;
  }

  @Override
  public boolean saveNewUser(JoomlaUserData inputUserData) {
    List<Integer> generatedIds = null;
    Connection con = getConnection();
    boolean autoCommit = true;
    try {
      autoCommit = con.getAutoCommit();
      con.setAutoCommit(false);
      String saveUserStatement =
          queryBuilder.buildSaveUserStatement(inputUserData);
      // getConnection returns the same cached connection as con, so these inserts fall inside the
      // transaction opened above.
      generatedIds = SqlUtil.executeInsert(getConnection(), saveUserStatement);
      // Only the first generated key is used; an empty key list throws, which leads to rollback.
      inputUserData.setId(generatedIds.get(0));

      String saveRegistrationStatement =
          queryBuilder.buildSaveRegistrationDataStatement(inputUserData);
      SqlUtil.executeInsert(getConnection(), saveRegistrationStatement);

      String saveUserGroupStatement =
          queryBuilder.buildSaveUserGroupStatement(inputUserData);
      SqlUtil.executeInsert(getConnection(), saveUserGroupStatement);

      con.commit();
      return true;
    } catch (Exception e) {
      LOGGER.error("Fehler beim Anlegen des Benutzers", e);
      try {
        if (con != null) {
          con.rollback();
        }
      } catch (SQLException ex) {
        LOGGER.error("", ex);
      }
    } finally {
      try {
        if (con != null) {
          con.setAutoCommit(autoCommit);
        }
      } catch (SQLException ex) {
        LOGGER.error("", ex);
      }
    }
    return false;
  }

  @Override
  public boolean updateUser(JoomlaUserData userData) {
    try {
      String updateUserStatement = queryBuilder.buildUpdateUserStatement(userData);
      LOGGER.debug(MessageFormat.format("Executing update for user id: {0}",
          String.valueOf(userData.getId())));
      SqlUtil.executeUpdate(getConnection(), updateUserStatement);
      return true;
    } catch (Exception e) {
      LOGGER.error("", e);
    }
    return false;
  }

  @Override
  public boolean isEmailExist(String email) {
    return getUserByEmail(email) != null;
  }

  @Override
  public JoomlaUserData getUserByEmail(String email) {
    String sqlQuery = queryBuilder.buildUserDataByMailQuery(email);
    JoomlaUserData userData = null;
    Connection con = getConnection();
    if (con != null) {
      ResultSet result = SqlUtil.executeQuery(con, sqlQuery);
      List<JoomlaUserData> users = resultSetConverter.resultSetToUserData(result);
      userData = SHIListUtil.getFirstValue(users);
    }
    return userData;
  }
  
  @Override
  public JoomlaUserData getUserById(int id) {
    JoomlaUserData userData = null;
    ResultSet result = null;
    try {
      String sqlQuery = queryBuilder.buildUserDataByIDQuery(id);
      result = SqlUtil.executeQuery(getConnection(), sqlQuery);
      userData = resultSetConverter.resultSetToUserData(result).get(0);
    } catch (Exception e) {
      LOGGER.error("", e);
    }
    return userData;
  }

  public String getPropertyPrefix() {
    return propertyPrefix;
  }

  public void setPropertyPrefix(String propertyPrefix) {
    this.propertyPrefix = propertyPrefix;
  }

  @Override
  public boolean beginTransaction() {
    return false;
  }

  @Override
  public boolean commitTransaction() {
    return false;
  }

  @Override
  public boolean rollbackTransaction() {
    return false;
  }

  public IConfigurationServiceProvider getConfig() {
    return config;
  }
  
  public Connection getConnection() {
    // The connection is opened on first use and reused; if SqlUtil yields null, the next call
    // tries again.
    if (sqlConnection == null) {
      sqlConnection = SqlUtil.getConnection(config, propertyPrefix);
    }
    return sqlConnection;
  }
}
