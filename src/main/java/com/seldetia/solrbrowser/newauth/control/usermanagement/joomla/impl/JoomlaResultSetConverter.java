/*
 * Turns each row of a JDBC ResultSet into a JoomlaUserData by walking the user and registration
 * column name lists from JoomlaSQLSchemaConstants and copying each named column through its
 * matching setter. The ResultSet and its statement are closed once reading ends, both after the
 * last row and after an SQLException, which is rethrown as an IllegalStateException.
 */
package com.seldetia.solrbrowser.newauth.control.usermanagement.joomla.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.newauth.model.usermanagement.joomla.impl.JoomlaSQLSchemaConstants;
import com.seldetia.solrbrowser.newauth.model.usermanagement.joomla.impl.JoomlaUserData;
import com.seldetia.solrbrowser.util.impl.SqlUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class JoomlaResultSetConverter {

  private static final ISHILogger LOGGER =
      ShiLoggerFactory.getLogger(JoomlaResultSetConverter.class);

  /**
   * Rows are read in cursor order, so the list keeps the query's row order; a result with no rows
   * gives an empty list.
   */
  public List<JoomlaUserData> resultSetToUserData(ResultSet result) {
    List<JoomlaUserData> userData = new LinkedList<>();
    try {
      while (result.next()) {
        JoomlaUserData data = new JoomlaUserData();
        for (String colName : JoomlaSQLSchemaConstants.USERDATA_COLUMNS) {
          setUserDataSQLValue(data, colName, result);
        }
        // Registration columns are read from the same row because the select built by
        // JoomlaSQLQueryBuilder joins both tables into one row per user.
        for (String colName : JoomlaSQLSchemaConstants.REGISTRATIONDATA_COLUMNS) {
          setUserDataSQLValue(data, colName, result);
        }
        userData.add(data);
      }
    } catch (SQLException e) {
      // The statement is closed before rethrowing so a failed cursor advance does not leave it
      // open; errors on a single column are handled in setUserDataSQLValue and never reach this
      // catch.
      SqlUtil.closeResultSetWithStatement(result);
      throw new IllegalStateException("exception converting resultset to userDatas", e);
    }
    SqlUtil.closeResultSetWithStatement(result);
    return userData;
  }

  /**
   * Maps one column name to its typed getter and setter, so a name must match a case label
   * exactly. An unknown name is logged and leaves that field unset, and an SQLException on one
   * column is only logged, so the remaining columns of the row are still filled.
   */
  private void setUserDataSQLValue(
      JoomlaUserData userData, String columnName, ResultSet result) {
    try {
      switch (columnName) {
        case "id": {
          userData.setId(result.getInt(columnName));
          break;
        }
        case "name": {
          userData.setName(result.getString(columnName));
          break;
        }
        case "username": {
          userData.setUsername(result.getString(columnName));
          break;
        }
        case "email": {
          userData.setEmail(result.getString(columnName));
          break;
        }
        case "password": {
          userData.setPasswordHash(result.getString(columnName));
          break;
        }
        case "block": {
          userData.setBlock(result.getBoolean(columnName));
          break;
        }
        case "activation": {
          userData.setActivation(result.getString(columnName));
          break;
        }
        
        // getDate yields a java.sql.Date, which keeps only the date part, unlike the getTimestamp
        // used for lastvisitDate below.
        case "registerDate": {
          userData.setRegisterDate(result.getDate(columnName));
          break;
        }
        case "params": {
          userData.setParams(result.getString(columnName));
          break;
        }
        case "firma": {
          userData.setCompany(result.getString(columnName));
          break;
        }
        case "kundennummer": {
          userData.setCustomerNumber(result.getString(columnName));
          break;
        }
        case "bi_plus_abo": {
          userData.setBiAbo(result.getBoolean(columnName));
          break;
        }
        case "lastvisitDate": {
          userData.setLastVisitDate(result.getTimestamp(columnName));
          break;
        }
        default: {
          LOGGER.error("invalid columnName: " + columnName);
        }
      }
    } catch (SQLException e) {
      LOGGER.error("exception setting userDataValue for column: " + columnName, e);
    }
  }
}
