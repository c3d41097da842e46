/*
 * Builds complete SQL statement strings for the USERDATA, SUBUSERS, REGISTRATIONCODES and
 * MAILSTOCONFIRM tables by joining fixed table and column names with values supplied by the
 * caller. The column list for each table comes from an array in SQLSchemaConstants. It is joined
 * with commas on first use and cached in an instance field, so every INSERT depends on that
 * array's order matching the order in which the builder writes its VALUES. String values pass
 * through escapeString inside single quotes, and most other values pass through prepareValue,
 * which turns null, booleans, strings and dates into SQL literals. Each returned statement ends
 * with a semicolon and is never executed here.
 */
package com.seldetia.solrbrowser.newauth.control.usermanagement.impl;

import com.seldetia.solrbrowser.newauth.model.usermanagement.ISubUser;
import com.seldetia.solrbrowser.newauth.model.usermanagement.IUserData;
import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.MailsToConfirm;
import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.SQLSchemaConstants;

import java.sql.Date;

/**
 * The only instance state is the four cached column lists, so a new instance rebuilds each list
 * the first time a builder needs it.
 */
public class SQLQueryBuilder {
	
	/**
	 * Separates the registration codes stored together in the single regCodeString column;
	 * buildSaveUserStatement writes codes with it and builderUserDataByRegCodeQuery searches for
	 * them with it.
	 */
	private static final String STRING_LIST_SEPARATOR = "|";

	/**
	 * Each cached list stays null until its init method runs; every builder checks for null before
	 * appending, so a list is built at most once per instance.
	 */
	private String userDataColumnsString = null;
	private String subUserDataColumnsString = null;
	private String mailToConfirmColumnsString = null;
	private String registrationCodeColumnsString = null;

	/**
	 * Joins USERDATA_COLUMNS with commas and no spaces or trailing comma, so {"a","b","c"} becomes
	 * "a,b,c" and an empty array becomes an empty string.
	 */
	private void initUserDataColumnsString() {
		StringBuilder columnsStringBuilder = new StringBuilder();
		// Stays false only for the first column, so no comma is written before it.
		boolean prependComma = false;
		for (String column : SQLSchemaConstants.USERDATA_COLUMNS) {
			if (prependComma) {
				columnsStringBuilder.append(",");				
			} else {
				prependComma = true;
			}	
			columnsStringBuilder.append(column);
		}
		userDataColumnsString = columnsStringBuilder.toString();
	}
	
	/**
	 * Uses the same comma-join as initUserDataColumnsString, applied to SUBUSER_COLUMNS.
	 */
	private void initSubUserDataColumnsString() {
		StringBuilder columnsStringBuilder = new StringBuilder();
		boolean prependComma = false;
		for (String column : SQLSchemaConstants.SUBUSER_COLUMNS) {
			if (prependComma) {
				columnsStringBuilder.append(",");				
			} else {
				prependComma = true;
			}	
			columnsStringBuilder.append(column);
		}
		subUserDataColumnsString = columnsStringBuilder.toString();
	}
	
	/**
	 * Uses the same comma-join, applied to MAILTOCONFIRM_COLUMNS; the result serves both the
	 * SELECT and the INSERT on MAILSTOCONFIRM.
	 */
	private void initMailToConfirmColumnString() {
		StringBuilder sb = new StringBuilder();
		boolean prependComma = false;
		for (String column : SQLSchemaConstants.MAILTOCONFIRM_COLUMNS) {
			if (prependComma) {
				sb.append(",");				
			} else {
				prependComma = true;
			}	
			sb.append(column);
		}
		mailToConfirmColumnsString = sb.toString();
		
	}
	
	/**
	 * Uses the same comma-join, applied to REGISTRATIONCODE_COLUMNS.
	 */
	private void initRegistrationCodeColumnsString() {
		StringBuilder sb = new StringBuilder();
		boolean prependComma = false;
		for (String column : SQLSchemaConstants.REGISTRATIONCODE_COLUMNS) {
			if (prependComma) {
				sb.append(",");				
			} else {
				prependComma = true;
			}	
			sb.append(column);
		}
		registrationCodeColumnsString = sb.toString();
	}
	
	/**
	 * Returns the user key, the user columns and the sub-user columns, with one row for each
	 * sub-user joined to the given USERDATA id; because the join is an inner join, a user with no
	 * sub-users yields no rows.
	 */
	public String buildUserDataByIDQuery(int id) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT ");
		queryBuilder.append("id"); // primary key as extracted from USERDATA table
		queryBuilder.append(",");
		if (userDataColumnsString == null) {
			initUserDataColumnsString();
		}
		queryBuilder.append(userDataColumnsString);
		// The comma between the two cached lists must stay, because neither list begins or ends
		// with one.
		queryBuilder.append(",");
		if (subUserDataColumnsString == null) {
			initSubUserDataColumnsString();
		}
		queryBuilder.append(subUserDataColumnsString);
		queryBuilder.append(" FROM ");
		queryBuilder.append("USERDATA");
		queryBuilder.append(" INNER JOIN ");
		queryBuilder.append("SUBUSERS");
		queryBuilder.append(" ON ");
		queryBuilder.append("USERDATA.id");
		queryBuilder.append(" = ");
		queryBuilder.append("SUBUSERS.userDataId");
		queryBuilder.append(" WHERE ");
		queryBuilder.append("USERDATA.id = ");
		// An Integer falls through to toString in prepareValue, so id 42 is written as the
		// unquoted literal 42.
		queryBuilder.append(prepareValue(id));
		queryBuilder.append(";");
		return queryBuilder.toString();
	}
	
	/**
	 * Unlike the id and login-name lookups, this selects only the key and the user columns and
	 * filters on a sub-user's email, so several sub-users with that email repeat the same user
	 * row.
	 */
	public String buildUserDataByMailQuery(String mail) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT ");
		queryBuilder.append("id"); // primary key as extracted from USERDATA table
		queryBuilder.append(",");
		if (userDataColumnsString == null) {
			initUserDataColumnsString();
		}
		queryBuilder.append(userDataColumnsString);
		queryBuilder.append(" FROM ");
		queryBuilder.append("USERDATA");		
		queryBuilder.append(" INNER JOIN ");
		queryBuilder.append("SUBUSERS");
		queryBuilder.append(" ON ");
		queryBuilder.append("USERDATA.id");
		queryBuilder.append(" = ");
		queryBuilder.append("SUBUSERS.userDataId");
		queryBuilder.append(" WHERE ");
		queryBuilder.append("SUBUSERS.email = ");
		// The quotes come from here and escapeString only doubles inner quotes, so O'Neil is
		// written as 'O''Neil'.
		queryBuilder.append("'");
		queryBuilder.append(escapeString(mail));
		queryBuilder.append("'");
		queryBuilder.append(";");
		return queryBuilder.toString();
	}
	
	/**
	 * Matches a REGISTRATIONCODES row whose registrationCode equals the escaped text exactly.
	 */
	public String buildRegistrationCodeQuery(String registrationCode) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT ");
		if (registrationCodeColumnsString == null) {
			initRegistrationCodeColumnsString();
		}
		queryBuilder.append(registrationCodeColumnsString);
		queryBuilder.append(" FROM ");
		queryBuilder.append("REGISTRATIONCODES");
		queryBuilder.append(" WHERE ");
		queryBuilder.append("registrationCode");
		queryBuilder.append("='");
		queryBuilder.append(escapeString(registrationCode));
		queryBuilder.append("';");
		return queryBuilder.toString();
	}
	
	/**
	 * Selects the same columns as buildUserDataByIDQuery, but filters on the sub-user's loginName
	 * instead of the user id.
	 */
	public String builderUserDataByLoginNameQuery(String loginName) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT ");
		queryBuilder.append("id"); // primary key as extracted from USERDATA table
		queryBuilder.append(",");
		if (userDataColumnsString == null) {
			initUserDataColumnsString();
		}
		queryBuilder.append(userDataColumnsString);
		queryBuilder.append(",");
			if (subUserDataColumnsString == null) {
			initSubUserDataColumnsString();
		}
		queryBuilder.append(subUserDataColumnsString);
		queryBuilder.append(" FROM ");
		queryBuilder.append("USERDATA");
		queryBuilder.append(" INNER JOIN ");
		queryBuilder.append("SUBUSERS");
		queryBuilder.append(" ON ");
		queryBuilder.append("USERDATA.id = SUBUSERS.userDataId");
		queryBuilder.append(" WHERE ");
		queryBuilder.append("SUBUSERS.loginName = ");
		queryBuilder.append("'");
		queryBuilder.append(escapeString(loginName));
		queryBuilder.append("'");
		queryBuilder.append(";");
		return queryBuilder.toString();
	}
	
	/**
	 * Leaves out the id column and returns users whose ipString is not empty and whose expireDate
	 * is later than the database's now(); a NULL ipString makes the comparison unknown, so that
	 * row is left out too.
	 */
	public String buildUserDataByIPQuery() {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT ");
		if(this.userDataColumnsString == null) {
			initUserDataColumnsString();
		}
		queryBuilder.append(this.userDataColumnsString);
		queryBuilder.append(" FROM ");
		queryBuilder.append("USERDATA");
		queryBuilder.append(" WHERE ");
		queryBuilder.append("USERDATA.ipString <> ''");
		queryBuilder.append(" AND ");
		queryBuilder.append("USERDATA.expireDate > ");
		queryBuilder.append("now()");
		queryBuilder.append(";");
		return queryBuilder.toString();
	}
	
	/**
	 * Writes values in the order id, subUserId, email, confirmCode, so MAILTOCONFIRM_COLUMNS must
	 * name four matching columns in that order.
	 */
	public String buildMailToConfirmInsert(MailsToConfirm mtc) {
		StringBuilder insertBuilder = new StringBuilder();
		insertBuilder.append("INSERT INTO ");
		insertBuilder.append("MAILSTOCONFIRM");
		insertBuilder.append(" (");
		if (mailToConfirmColumnsString == null) {
			initMailToConfirmColumnString();
		}
		insertBuilder.append(mailToConfirmColumnsString);
		insertBuilder.append(")");
		insertBuilder.append(" VALUES (");
		// The id and subUserId are appended as they are, with no quoting or escaping.
		insertBuilder.append(mtc.getId());
		insertBuilder.append(",");
		insertBuilder.append(mtc.getSubUserId());
		insertBuilder.append(",'");
		insertBuilder.append(escapeString(mtc.getEmail()));
		insertBuilder.append("','");
		insertBuilder.append(escapeString(mtc.getConfirmCode()));
		insertBuilder.append("');");
		return insertBuilder.toString();
	}
	
	/**
	 * Finds users whose pipe-separated regCodeString holds the code as a whole entry. Wrapping
	 * both the code and the stored string in separators lets the first and last entries match. For
	 * example, with stored "A1|B2" and code "B2", '|B2|' is found in '|A1|B2|' at position 4,
	 * which is greater than 0. With code "B", '|B|' is not found, so a partial code does not
	 * match.
	 */
	public String builderUserDataByRegCodeQuery(String regCode) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT ");
		queryBuilder.append("id"); // primary key as extracted from USERDATA table
		queryBuilder.append(",");
		if (userDataColumnsString == null) {
			initUserDataColumnsString();
		}
		queryBuilder.append(userDataColumnsString);
		queryBuilder.append(",");
		if (subUserDataColumnsString == null) {
			initSubUserDataColumnsString();
		}
		queryBuilder.append(subUserDataColumnsString);
		queryBuilder.append(" FROM ");
		queryBuilder.append("USERDATA");		
		queryBuilder.append(" INNER JOIN ");
		queryBuilder.append("SUBUSERS");
		queryBuilder.append(" ON ");
		queryBuilder.append("USERDATA.id");
		queryBuilder.append(" = ");
		queryBuilder.append("SUBUSERS.userDataId");
		queryBuilder.append(" WHERE ");
		queryBuilder.append("POSITION('");
		queryBuilder.append(STRING_LIST_SEPARATOR);
		queryBuilder.append(escapeString(regCode));
		queryBuilder.append(STRING_LIST_SEPARATOR);
		queryBuilder.append("' IN CONCAT('");
		queryBuilder.append(STRING_LIST_SEPARATOR);
		queryBuilder.append("', ");
		queryBuilder.append("USERDATA");
		queryBuilder.append(".");
		queryBuilder.append("regCodeString");
		queryBuilder.append(", '");
		queryBuilder.append(STRING_LIST_SEPARATOR);
		queryBuilder.append("')) > 0");
		queryBuilder.append(";");
		return queryBuilder.toString();		
	}
	
	/**
	 * The id goes inside quotes, so the database compares it as quoted text against the id column.
	 */
	public String buildDeleteMailToConfirmStatement(MailsToConfirm mtc) {
		StringBuilder deleteStatementBuilder = new StringBuilder();
		deleteStatementBuilder.append("DELETE FROM ");
		deleteStatementBuilder.append("MAILSTOCONFIRM");
		deleteStatementBuilder.append(" WHERE ");
		deleteStatementBuilder.append("id");
		deleteStatementBuilder.append("='");
		deleteStatementBuilder.append(mtc.getId());
		deleteStatementBuilder.append("';");
		return deleteStatementBuilder.toString();		
	}

	/**
	 * Writes values in the order uniqueUserId, customerId, totalLicCount, expireDate, ipString,
	 * then the registration codes, so USERDATA_COLUMNS must list six columns in that order.
	 */
	public String buildSaveUserStatement(IUserData inputUserData) {
		StringBuilder insertBuilder = new StringBuilder();
		insertBuilder.append("INSERT INTO ");
		insertBuilder.append("USERDATA");
		insertBuilder.append(" (");
		if (this.userDataColumnsString == null) {
			initUserDataColumnsString();
		}
		insertBuilder.append(this.userDataColumnsString);
		insertBuilder.append(")");
		insertBuilder.append(" VALUES (");
		insertBuilder.append(prepareValue(inputUserData.getUniqueUserId()));
		insertBuilder.append(",");
		insertBuilder.append(prepareValue(inputUserData.getCustomerId()));
		insertBuilder.append(",");
		insertBuilder.append(prepareValue(inputUserData.getTotalLicCount()));	
		insertBuilder.append(",");		
		// prepareValue quotes this only when it is a String or a java.sql.Date; any other type is
		// written through toString without quotes.
		insertBuilder.append(prepareValue(inputUserData.getExpireDate()));
		insertBuilder.append(",");
		insertBuilder.append(prepareValue(inputUserData.getIpString()));
		// The registration codes share one quoted literal: ["A1","B2"] becomes 'A1|B2', and an
		// empty collection becomes ''.
		insertBuilder.append(",'");
		boolean prependPipe = false;
		// Each code is escaped on its own, and separators go only between codes, never at either
		// end.
		for (String regCode : inputUserData.getRegCodes()) {
			if (prependPipe) {
				insertBuilder.append(STRING_LIST_SEPARATOR);				
			} else {
				prependPipe = true;
			}	
			insertBuilder.append(escapeString(regCode));
		}
		insertBuilder.append("');");
		return insertBuilder.toString();
	}
	
	/**
	 * Writes values in the order subUserId, mainuserId, loginName, email, mailConfirmed, password,
	 * isMainUser, licCount, so SUBUSER_COLUMNS must list eight columns in that order.
	 */
	public String buildSaveSubUserStatement(ISubUser inputUserData, int mainuserId) {
		StringBuilder insertBuilder = new StringBuilder();
		insertBuilder.append("INSERT INTO ");
		insertBuilder.append("SUBUSERS");
		insertBuilder.append(" (");
		if (this.subUserDataColumnsString == null) {
			initSubUserDataColumnsString();
		}
		insertBuilder.append(this.subUserDataColumnsString);
		insertBuilder.append(")");
		insertBuilder.append(" VALUES (");
		insertBuilder.append("");
		insertBuilder.append(prepareValue(inputUserData.getSubUserId()));
		insertBuilder.append(",");
		insertBuilder.append(prepareValue(mainuserId));
		insertBuilder.append(",");
		insertBuilder.append(prepareValue(inputUserData.getLoginName()));
		insertBuilder.append(",");
		insertBuilder.append(prepareValue(inputUserData.getEmail()));
		insertBuilder.append(",");
		// Booleans become 1 or 0 through prepareValue.
		insertBuilder.append(prepareValue(inputUserData.isMailConfirmed()));
		insertBuilder.append(",");
		insertBuilder.append(prepareValue(inputUserData.getPassword()));
		insertBuilder.append(",");
		insertBuilder.append(prepareValue(inputUserData.isMainUser()));
		insertBuilder.append(",");
		insertBuilder.append(prepareValue(inputUserData.getLicCount()));
		insertBuilder.append(");");
		return insertBuilder.toString();
	}
	
	/**
	 * Overwrites five user columns on the row with getId(); regCodeString is not in the SET list,
	 * so the stored registration codes are kept.
	 */
	public String buildUpdateUserStatement(IUserData inputUserData) {
		StringBuilder insertBuilder = new StringBuilder();
		insertBuilder.append("UPDATE ");
		insertBuilder.append("USERDATA");
		insertBuilder.append(" ");
		insertBuilder.append(" SET ");
		insertBuilder.append(" ");
		insertBuilder.append("uniqueUserId");
		insertBuilder.append("=");
		insertBuilder.append(prepareValue(inputUserData.getUniqueUserId()));
		insertBuilder.append(",");
		insertBuilder.append("customerId");
		insertBuilder.append("=");
		insertBuilder.append(prepareValue(inputUserData.getCustomerId()));
		insertBuilder.append(",");
		insertBuilder.append("totalLicCount");
		insertBuilder.append("=");
		insertBuilder.append(prepareValue(inputUserData.getTotalLicCount()));	
		insertBuilder.append(",");
		insertBuilder.append("expireDate");
		insertBuilder.append("=");
		insertBuilder.append(prepareValue(inputUserData.getExpireDate()));
		insertBuilder.append(",");
		insertBuilder.append("ipString");
		insertBuilder.append("=");
		insertBuilder.append(prepareValue(inputUserData.getIpString()));
		insertBuilder.append(" ");
		insertBuilder.append(" WHERE ");
		insertBuilder.append("id");
		insertBuilder.append("=");
		// The id is appended as it is, without going through prepareValue.
		insertBuilder.append(inputUserData.getId());
		insertBuilder.append(";");
		return insertBuilder.toString();		
	}
	
	/**
	 * Lists the pending confirmations for a sub-user. When email is null or empty, the email
	 * filter is left out, so every row for that subUserId is returned.
	 */
	public String buildMailsToConfirmQuery(int subUserId, String email) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT ");
		if (mailToConfirmColumnsString == null) {
			initMailToConfirmColumnString();
		}
		queryBuilder.append(mailToConfirmColumnsString);
		queryBuilder.append(" FROM ");
		queryBuilder.append("MAILSTOCONFIRM");
		queryBuilder.append(" WHERE ");
		queryBuilder.append("MAILSTOCONFIRM.subUserId");
		queryBuilder.append("=");
		queryBuilder.append(subUserId);
		if (email != null && !email.isEmpty()) {
			queryBuilder.append(" AND ");
			queryBuilder.append("MAILSTOCONFIRM.email");
			queryBuilder.append("='");
			queryBuilder.append(escapeString(email));
			queryBuilder.append("'");
		}
		queryBuilder.append(";");
		return queryBuilder.toString();
	}
	
	/**
	 * Reads a single sub-user's columns straight from SUBUSERS by subUserId, with no join.
	 */
	public String buildSubUserQuery(int subUserId) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT ");
		if (subUserDataColumnsString == null) {
			initSubUserDataColumnsString();
		}
		queryBuilder.append(subUserDataColumnsString);
		queryBuilder.append(" FROM ");
		queryBuilder.append("SUBUSERS");
		queryBuilder.append(" WHERE ");
		queryBuilder.append("SUBUSERS.subUserId = ");
		queryBuilder.append(subUserId);
		queryBuilder.append(";");
		return queryBuilder.toString();
	}
	
	/**
	 * Returns only the sub-user columns for every sub-user whose userDataId matches the given user
	 * id.
	 */
	public String buildSubUserFromMainUserQuery(int mainUserId) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT ");
		if (subUserDataColumnsString == null) {
			initSubUserDataColumnsString();
		}
		queryBuilder.append(subUserDataColumnsString);
		queryBuilder.append(" FROM ");
		queryBuilder.append("USERDATA");
		queryBuilder.append(" INNER JOIN ");
		queryBuilder.append("SUBUSERS");
		queryBuilder.append(" ON ");
		queryBuilder.append("USERDATA.id");
		queryBuilder.append(" = ");
		queryBuilder.append("SUBUSERS.userDataId");
		queryBuilder.append(" WHERE ");
		queryBuilder.append("USERDATA.id = ");
		queryBuilder.append(mainUserId);
		queryBuilder.append(";");
		return queryBuilder.toString();
	}
	
	/**
	 * Moves a sub-user to another main user by rewriting only its userDataId.
	 */
	public String buildSubUserUpdateUserIdStatement(int userId, ISubUser subUser) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("UPDATE ");
		queryBuilder.append("SUBUSERS");
		queryBuilder.append(" SET ");
		queryBuilder.append("userDataId");
		queryBuilder.append("=");
		queryBuilder.append(userId);
		queryBuilder.append(" WHERE ");
		queryBuilder.append("subUserId");
		queryBuilder.append("=");
		queryBuilder.append(prepareValue(subUser.getSubUserId()));
		queryBuilder.append(";");
		return queryBuilder.toString();		
	}
	
	/**
	 * Updates six sub-user columns. subUserId is set to the same value the WHERE clause uses, so
	 * the key does not change, while isMainUser and userDataId are left untouched.
	 */
	public String buildSubUserUpdateStatement(ISubUser subUser) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("UPDATE ");
		queryBuilder.append("SUBUSERS");
		queryBuilder.append(" SET ");
		queryBuilder.append("subUserId");
		queryBuilder.append("=");
		queryBuilder.append(prepareValue(subUser.getSubUserId()));
		queryBuilder.append(",");
		queryBuilder.append("password");
		queryBuilder.append("=");
		queryBuilder.append(prepareValue(subUser.getPassword()));
		queryBuilder.append(",");
		queryBuilder.append("loginName");
		queryBuilder.append("=");
		queryBuilder.append(prepareValue(subUser.getLoginName()));
		queryBuilder.append(",");
		queryBuilder.append("licCount");
		queryBuilder.append("=");
		queryBuilder.append(prepareValue(subUser.getLicCount()));		
		queryBuilder.append(",");
		queryBuilder.append("email");
		queryBuilder.append("=");
		queryBuilder.append(prepareValue(subUser.getEmail()));
		queryBuilder.append(",");
		queryBuilder.append("mailConfirmed");
		queryBuilder.append("=");
		queryBuilder.append(prepareValue(subUser.isMailConfirmed()));
		queryBuilder.append(" WHERE ");
		queryBuilder.append("subUserId");
		queryBuilder.append("=");
		queryBuilder.append(prepareValue(subUser.getSubUserId()));
		queryBuilder.append(";");
		return queryBuilder.toString();		
	}
	
	/**
	 * Removes only the SUBUSERS row, with the id written inside quotes.
	 */
	public String buildDeleteSubUserStatement(int subUserId) {
		StringBuilder deleteStatementBuilder = new StringBuilder();
		deleteStatementBuilder.append("DELETE FROM ");
		deleteStatementBuilder.append("SUBUSERS");
		deleteStatementBuilder.append(" WHERE ");
		deleteStatementBuilder.append("subUserId");
		deleteStatementBuilder.append("='");
		deleteStatementBuilder.append(subUserId);
		deleteStatementBuilder.append("';");
		return deleteStatementBuilder.toString();	
	}
	
	/**
	 * Deletes only from USERDATA, with the id written inside quotes; this statement does not
	 * remove sub-user rows that point to the user.
	 */
	public String buildDeleteUserStatement(int userId) {
		StringBuilder deleteStatementBuilder = new StringBuilder();
		deleteStatementBuilder.append("DELETE FROM ");
		deleteStatementBuilder.append("USERDATA");
		deleteStatementBuilder.append(" WHERE ");
		deleteStatementBuilder.append("id");
		deleteStatementBuilder.append("='");
		deleteStatementBuilder.append(userId);
		deleteStatementBuilder.append("';");
		return deleteStatementBuilder.toString();
	}
	
	// Escapes backslashes and single quotes so the text stays inside a quoted SQL literal
	private String escapeString(Object value) {
		// String.valueOf turns null into the text "null", so a null argument ends up as the quoted
		// word null rather than SQL NULL.
		String text = String.valueOf(value);
		// Doubles backslashes, then doubles single quotes: a\b becomes a\\b, and It's becomes
		// It''s.
		return text.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Turns a Java value into the text of a SQL literal; every builder that writes unquoted values
	 * relies on this for quoting.
	 */
	private String prepareValue(Object value) {
		// Returned without quotes, so the column receives a real SQL NULL.
		if (value == null) {
			return "NULL";
		}
		if (value instanceof Boolean) {
			// true becomes 1 and false becomes 0.
			return ((Boolean)value).booleanValue() ? "1" : "0";
		} else if (value instanceof String || value instanceof Date) {
			// Strings are escaped before quoting. Dates are quoted as is, using the yyyy-mm-dd
			// text that java.sql.Date.toString produces.
			return "'"+ (value instanceof String ? escapeString(value) : value) + "'";
		} else {
			// Numbers and any other types are written through toString with no quotes or escaping.
			return value.toString();
		}
	}
}
