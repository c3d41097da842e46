/*
 * Converts JDBC query results into lists of user-management model objects: registration codes,
 * user accounts, mail addresses awaiting confirmation and sub-users. Each method advances the
 * cursor with next(), builds one object per row from named columns read through SqlUtil, and
 * appends it to a LinkedList in row order. Every method closes the result set, via SqlUtil, before
 * returning, so a ResultSet can be passed in only once and the caller must not read it afterwards.
 * The methods share no state besides the separator constant.
 */
package com.seldetia.solrbrowser.newauth.control.usermanagement.impl;

import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.MailsToConfirm;
import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.RegistrationCode;
import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.SubUser;
import com.seldetia.solrbrowser.newauth.model.usermanagement.impl.UserData;
import com.seldetia.solrbrowser.util.impl.SqlUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class ResultSetConverter {

	/**
	 * Delimiter that joins several registration codes inside the single regCodeString column of a
	 * user row.
	 */
	private static final String STRING_LIST_SEPARATOR = "|";

	/**
	 * An empty result set yields an empty list. If a SQLException occurs, the stack trace is
	 * printed, the rows converted so far are returned, and the result set is still closed.
	 */
	public List<RegistrationCode> resultSetToRegistrationCode(
			ResultSet result) {
		List<RegistrationCode> regCodes = new LinkedList<>();
		try {
			while (result.next()) {
				RegistrationCode regCode = new RegistrationCode();
				regCode.setRegistrationCode(SqlUtil.getStringValue(result, "registrationCode"));
				regCode.setExpiry(SqlUtil.getDateValue(result, "expiry"));
				regCode.setIsValid(SqlUtil.getBooleanValue(result, "isValid"));
				regCode.setMultiCode(SqlUtil.getBooleanValue(result, "multiCode"));
				regCodes.add(regCode);
			}
		} catch (SQLException e) {
			// The exception is not rethrown, so control continues to the close call below.
			e.printStackTrace();
		}
		SqlUtil.closeResultSetWithStatement(result);
		return regCodes;
	}

	/**
	 * Unlike the other converters, a read failure ends in an IllegalStateException that wraps the
	 * SQLException, so callers never receive a partial list.
	 */
	public List<UserData> resultSetToUserData(ResultSet result) {
		List<UserData> userData = new LinkedList<>();
		try {
			while (result.next()) {
				UserData data = new UserData();
				data.setId(SqlUtil.getIntValue(result, "id"));
				data.setUniqueUserId(SqlUtil.getStringValue(result, "uniqueUserId"));
				data.setCustomerId(SqlUtil.getStringValue(result, "customerId"));
				data.setTotalLicCount(SqlUtil.getIntValue(result, "totalLicCount"));
				data.setExpireDate(SqlUtil.getDateValue(result, "expireDate"));
				data.setIpString(SqlUtil.getStringValue(result, "ipString"));
				data.setLoginName(SqlUtil.getStringValue(result, "loginName"));
				data.setMainUser(SqlUtil.getBooleanValue(result, "mainUser"));
				data.setPassword(SqlUtil.getStringValue(result, "password"));
				data.setMailConfirmed(SqlUtil.getBooleanValue(result, "mailConfirmed"));
				// The stored string is split on the separator to rebuild the user's list of
				// registration codes.
				data.setRegCodes(StringUtil.split(SqlUtil.getStringValue(result, "regCodeString"), STRING_LIST_SEPARATOR));
				data.setLicCount(SqlUtil.getIntValue(result, "licCount"));
				data.setEmail(SqlUtil.getStringValue(result, "email"));
				data.setSubUserId(SqlUtil.getIntValue(result, "subUserId"));
				userData.add(data);
			}
		} catch (SQLException e) {
			// The close must happen here because the throw on the next line skips the close after
			// the try block.
			SqlUtil.closeResultSetWithStatement(result);
			throw new IllegalStateException("Could not read user rows", e);
		}
		SqlUtil.closeResultSetWithStatement(result);
		return userData;
	}

	/**
	 * Reads mail-confirmation rows. On SQLException it prints the trace and returns the rows read
	 * so far.
	 */
	public List<MailsToConfirm> resultSetToMailsToConfirm(
			ResultSet result) {
		List<MailsToConfirm> mtcList = new LinkedList<>();
		try {
			while (result.next()) {
				MailsToConfirm mtc = new MailsToConfirm();
				mtc.setId(SqlUtil.getIntValue(result, "id"));
				mtc.setSubUserId(SqlUtil.getIntValue(result, "subUserId"));
				mtc.setEmail(SqlUtil.getStringValue(result, "email"));
				mtc.setConfirmCode(SqlUtil.getStringValue(result, "confirmCode"));
				mtcList.add(mtc);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		SqlUtil.closeResultSetWithStatement(result);
		return mtcList;
	}

	/**
	 * Reads the sub-user columns only. On SQLException it prints the trace and returns the rows
	 * read so far.
	 */
	public List<SubUser> resultSetToSubUser(
			ResultSet result) {
		List<SubUser> subUsers = new LinkedList<>();
		try {
			while (result.next()) {
				SubUser data = new SubUser();
				data.setEmail(SqlUtil.getStringValue(result, "email"));
				data.setLicCount(SqlUtil.getIntValue(result, "licCount"));
				data.setLoginName(SqlUtil.getStringValue(result, "loginName"));
				data.setMailConfirmed(SqlUtil.getBooleanValue(result, "mailConfirmed"));
				data.setMainUser(SqlUtil.getBooleanValue(result, "mainUser"));
				data.setPassword(SqlUtil.getStringValue(result, "password"));
				data.setSubUserId(SqlUtil.getIntValue(result, "subUserId"));
				subUsers.add(data);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		SqlUtil.closeResultSetWithStatement(result);
		return subUsers;
	}


}
