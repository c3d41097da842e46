/*
 * Builds raw SQL text for reading, inserting and updating users stored across a user table, a
 * registration table and a user-group table, whose names come from configuration under a property
 * prefix. Read queries inner-join the user and registration tables on the user id and select both
 * column lists qualified by table name. Insert statements list columns in the same order as their
 * values, both driven by the JoomlaSQLSchemaConstants arrays. Every value passes through
 * prepareValue, which turns it into an SQL literal. The qualified column lists are built once per
 * instance and then reused.
 */
package com.seldetia.solrbrowser.newauth.control.usermanagement.joomla.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.newauth.model.usermanagement.joomla.impl.JoomlaSQLSchemaConstants;
import com.seldetia.solrbrowser.newauth.model.usermanagement.joomla.impl.JoomlaUserData;
import com.seldetia.solrbrowser.util.impl.DateUtil;
import com.seldetia.solrbrowser.util.impl.SqlUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JoomlaSQLQueryBuilder {

  private static final ISHILogger LOGGER =
      ShiLoggerFactory.getLogger(JoomlaSQLQueryBuilder.class);

  /**
   * Cached comma-joined, table-qualified column lists, filled on first use and never rebuilt, so
   * they keep the table names read at that moment.
   */
  private String userDataColumnsString = null;
  private String registrationDataColumnsString = null;

  private IConfigurationServiceProvider config = null;
  private String propertyPrefix = null;

  public JoomlaSQLQueryBuilder(
      IConfigurationServiceProvider config, String propertyPrefix) {
    this.config = config;
    this.propertyPrefix = propertyPrefix;
  }

  public String buildUserDataByIDQuery(int id) {
    // The id is qualified with the user table name so the filter targets that table's id inside
    // the join.
    return builderUserDataQuery(getUserDataTableName() + ".id", id);
  }

  public String buildUserDataByMailQuery(String mail) {
    return builderUserDataQuery("email", mail);
  }
  
  public String builderUserDataByLoginNameQuery(String loginName) {
    return builderUserDataQuery("username", loginName);
  }
  
  /**
   * Example: with tables users and reg and a call for username anna, the text is SELECT
   * users.c1,...,reg.c1,... FROM users INNER JOIN reg ON users.id = reg.user_id WHERE username =
   * 'anna'; users without a registration row are not returned because of the inner join.
   */
  private String builderUserDataQuery(String fieldName, Object fieldValue) {
    StringBuilder queryBuilder = new StringBuilder();
    queryBuilder.append("SELECT ");
    queryBuilder.append(getUserDataColumnsString());
    queryBuilder.append(",");
    queryBuilder.append(getRegistrationDataColumnsString());
    queryBuilder.append(" FROM ");
    queryBuilder.append(getUserDataTableName());
    queryBuilder.append(" INNER JOIN ");
    queryBuilder.append(getRegistrationDataTableName());
    queryBuilder.append(" ON ");
    queryBuilder.append(getUserDataTableName() + ".id");
    queryBuilder.append(" = ");
    queryBuilder.append(getRegistrationDataTableName() + ".user_id");
    queryBuilder.append(" WHERE ");
    // The field name is appended as given, so each caller passes a fixed column name; only the
    // value goes through prepareValue.
    queryBuilder.append(fieldName + " = ");
    queryBuilder.append(prepareValue(fieldValue));
    queryBuilder.append(";");
    return queryBuilder.toString();
  }

  /**
   * Read from configuration on every call rather than cached.
   */
  private String getUserDataTableName() {
    return config.getStringEntry(propertyPrefix, PropertieEntry.JOOMLA_USER_TABLE);
  }
  
  private String getRegistrationDataTableName() {
    return config.getStringEntry(propertyPrefix,
        PropertieEntry.JOOMLA_REGISTRATION_TABLE);
  }

  public String buildSaveUserStatement(JoomlaUserData inputUserData) {
    return buildSaveStatement(getUserDataTableName(), getUserDataColumnsString(),
        getUserDataValuesString(inputUserData));
  }
  
  public String buildSaveRegistrationDataStatement(JoomlaUserData inputUserData) {
    return buildSaveStatement(getRegistrationDataTableName(),
        getRegistrationDataColumnsString(),
        getRegistrationDataValuesString(inputUserData));
  }
  
  private String buildSaveStatement(String tableName, String columnsString,
      String valuesString) {
    StringBuilder insertBuilder = new StringBuilder();
    // When the configuration flag is set, MySQL-style INSERT IGNORE is emitted, which skips a row
    // that would break a unique key instead of failing the statement.
    if (config.getBooleanEntry(propertyPrefix,
        PropertieEntry.JOOMLA_USE_INSERT_IGNORE)) {
      insertBuilder.append("INSERT IGNORE INTO ");
    } else {
      insertBuilder.append("INSERT INTO ");
    }
    
    insertBuilder.append(tableName);
    insertBuilder.append(" (");
    insertBuilder.append(columnsString);
    insertBuilder.append(")");
    insertBuilder.append(" VALUES ");
    insertBuilder.append("(");
    insertBuilder.append(valuesString);
    insertBuilder.append(");");
    return insertBuilder.toString();
  }

  private String getUserDataValuesString(JoomlaUserData userData) {
    return getSQLDataValuesString(userData, JoomlaSQLSchemaConstants.USERDATA_COLUMNS);
  }
  
  private String getRegistrationDataValuesString(JoomlaUserData userData) {
    return getSQLDataValuesString(userData,
        JoomlaSQLSchemaConstants.REGISTRATIONDATA_COLUMNS);
  }

  /**
   * Values are emitted in the column order of the array, which matches the column list of the
   * INSERT; for example, columns {name, block} with a null name and block true give NULL, 1.
   */
  private String getSQLDataValuesString(JoomlaUserData userData, String[] columns) {
    StringBuilder values = new StringBuilder();
    for (String colName : columns) {
      if (values.length() > 0) {
        values.append(", ");
      }
      values.append(getUserDataSQLValue(colName, userData));
    }
    return values.toString();
  }
  
  /**
   * Resolves a column name to a field of userData for user, registration and user-group columns
   * alike. user_id repeats getId so the registration and group rows point at the user, and
   * registerDate and date both read the register date. An unknown column is logged and comes out
   * as NULL.
   */
  private String getUserDataSQLValue(String  columnName, JoomlaUserData userData) {
    Object value = null;
    switch (columnName) {
      case "id": {
        value = userData.getId();
        break;
      }
      case "name": {
        value = userData.getName();
        break;
      }
      case "username": {
        value = userData.getUsername();
        break;
      }
      case "email": {
        value = userData.getEmail();
        break;
      }
      case "password": {
        value = userData.getPasswordHash();
        break;
      }
      case "block": {
        value = userData.isBlock();
        break;
      }
      case "registerDate":
      case "date": {
        value = userData.getRegisterDate();
        break;
      }
      case "lastvisitDate": {
        value = userData.getLastVisitDate();
        break;
      }
      case "activation": {
        value = userData.getActivation();
        break;
      }
      case "params": {
        value = userData.getParams();
        break;
      }
      case "firma": {
        value = userData.getCompany();
        break;
      }
      case "kundennummer": {
        value = userData.getCustomerNumber();
        break;
      }
      case "bi_plus_abo": {
        value = userData.isBiAbo();
        break;
      }
      case "user_id": {
        value = userData.getId();
        break;
      }
      case "group_id": {
        //user default group
        value = "3";
        break;
      }
      default: {
        LOGGER.error("invalid columnName: " + columnName);
      }
    }
    return prepareValue(value);
  }

  /**
   * Only user-table columns are set, and the row is selected by the unquoted numeric id, for
   * example WHERE id=7;.
   */
  public String buildUpdateUserStatement(JoomlaUserData inputUserData) {
    StringBuilder insertBuilder = new StringBuilder();
    insertBuilder.append("UPDATE ");
    insertBuilder.append(getUserDataTableName());
    insertBuilder.append(" SET ");
    for (int i = 0; i < JoomlaSQLSchemaConstants.USERDATA_COLUMNS.length; i++) {
      String val = getUserDataSQLValue(JoomlaSQLSchemaConstants.USERDATA_COLUMNS[i],
          inputUserData);
      // A field rendering as NULL is left out of SET, so it keeps its stored value and cannot be
      // cleared to NULL through this statement.
      if ("NULL".contentEquals(val)) {
        continue;
      }
      if (i > 0) {
        insertBuilder.append(", ");
      }
      insertBuilder.append(JoomlaSQLSchemaConstants.USERDATA_COLUMNS[i] + " = ");
      insertBuilder.append(val);
    }
    insertBuilder.append(" WHERE ");
    insertBuilder.append("id");
    insertBuilder.append("=");
    insertBuilder.append(inputUserData.getId());
    insertBuilder.append(";");
    return insertBuilder.toString();
  }

  /**
   * null becomes NULL; strings are escaped by SqlUtil.escape and single-quoted; Boolean true and
   * false become 1 and 0; any java.util.Date, including the java.sql subclasses, is quoted in
   * yyyy-MM-dd HH:mm:ss form. Anything else, such as the Integer id 42, uses toString unquoted as
   * 42.
   */
  private String prepareValue(Object value) {
    if (value == null) {
      return "NULL";
    } else if (value instanceof String) {
      return "'" + SqlUtil.escape((String) value) + "'";
    } else if (value instanceof Boolean) {
      return (Boolean) value ? "1" : "0";
    } else if (value instanceof Date) {
      String sDate = "'" + DateUtil.formatDate((Date) value, "yyyy-MM-dd HH:mm:ss")
          + "'";
      LOGGER.debug(MessageFormat.format("Formatted Date {0} to {1}", value, sDate));
      return sDate;
    } else {
      return value.toString();
    }
  }

  private String getUserDataColumnsString() {
    if (userDataColumnsString == null) {
      userDataColumnsString =
          getPrefixedColumnsString(getUserDataTableName(),
              JoomlaSQLSchemaConstants.USERDATA_COLUMNS);
    }
    return userDataColumnsString;
  }

  private String getRegistrationDataColumnsString() {
    if (registrationDataColumnsString == null) {
      registrationDataColumnsString = 
          getPrefixedColumnsString(getRegistrationDataTableName(),
              JoomlaSQLSchemaConstants.REGISTRATIONDATA_COLUMNS);
    }
    return registrationDataColumnsString;
  }

  /**
   * Example: table users with columns {id, name} gives users.id,users.name.
   */
  private String getPrefixedColumnsString(String tableName, String[] columns) {
    List<String> columnBuffer = new ArrayList<>();
    for (String column : columns) {
      columnBuffer.add(tableName + "." + column);
    }
    return getArrayAsString(columnBuffer.toArray(new String[] {}));
  }

  /**
   * Joins with a bare comma and no space; an empty array gives an empty string.
   */
  private String getArrayAsString(String[] array) {
    StringBuilder arrayStringBuilder = new StringBuilder();
    boolean prependComma = false;
    for (String column : array) {
      if (prependComma) {
        arrayStringBuilder.append(",");
      } else {
        prependComma = true;
      }
      arrayStringBuilder.append(column);
    }
    return arrayStringBuilder.toString();
  }

  /**
   * Values are resolved per column by getUserDataSQLValue, so inputUserData must already carry its
   * generated id, which saveNewUser sets after the user insert.
   */
  public String buildSaveUserGroupStatement(JoomlaUserData inputUserData) {
    StringBuilder insertBuilder = new StringBuilder();
    if (config.getBooleanEntry(propertyPrefix,
        PropertieEntry.JOOMLA_USE_INSERT_IGNORE)) {
      insertBuilder.append("INSERT IGNORE INTO ");
    } else {
      insertBuilder.append("INSERT INTO ");
    }

    insertBuilder.append(getUserGroupTableName());
    insertBuilder.append(" (");
    insertBuilder.append(getArrayAsString(JoomlaSQLSchemaConstants.USERGROUP_COLUMNS));
    insertBuilder.append(")");
    insertBuilder.append(" VALUES ");
    insertBuilder.append("(");
    insertBuilder.append(getSQLDataValuesString(inputUserData,
        JoomlaSQLSchemaConstants.USERGROUP_COLUMNS));
    insertBuilder.append(");");
    return insertBuilder.toString();
  }

  private String getUserGroupTableName() {
    return config
        .getStringEntry(propertyPrefix, PropertieEntry.JOOMLA_USERGROUP_TABLE);
  }

}
