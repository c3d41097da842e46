/*
 * Names the columns and tables of the user-management schema as string constants, and groups the
 * column names into arrays per table. The four table names match the four arrays by name.
 */
package com.seldetia.solrbrowser.newauth.model.usermanagement.impl;

public class SQLSchemaConstants {

	/**
	 * USERID_COLUMN and MAILSTOCONFIRM_ID_COLUMN are both "id", so renaming the id column in one
	 * table means changing only that table's own constant.
	 */
	public static final String USERID_COLUMN = "id";
	public static final String UNIQUEUSERID_COLUMN = "uniqueUserId";
	public static final String CUSTOMERID_COLUMN = "customerId";
	public static final String TOTALLICCOUNT_COLUMN = "totalLicCount";
	public static final String EXPIREDATE_COLUMN = "expireDate";
	public static final String IPSTRING_COLUMN = "ipString";
	public static final String REGCODESTRING_COLUMN = "regCodeString";
	
	public static final String USERDATAID_COLUMN = "userDataId";
	public static final String LOGINNAME_COLUMN = "loginName";
	public static final String MAILCONFIRMED_COLUMN = "mailConfirmed";
	public static final String PASSWORD_COLUMN = "password";
	public static final String MAINUSER_COLUMN = "mainUser";
	public static final String LICCOUNT_COLUMN = "licCount";
	
	public static final String MAILSTOCONFIRM_ID_COLUMN = "id";
	/**
	 * SUBUSERID_COLUMN and EMAIL_COLUMN appear in both MAILTOCONFIRM_COLUMNS and SUBUSER_COLUMNS,
	 * so changing either one alters both lists.
	 */
	public static final String SUBUSERID_COLUMN = "subUserId";
	public static final String EMAIL_COLUMN = "email";
	public static final String CONFIRMCODE_COLUMN = "confirmCode";
	
	public static final String REGISTRATIONCODE_COLUMN = "registrationCode";
	public static final String ISVALID_COLUMN = "isValid";
	public static final String MULTICODE_COLUMN = "multiCode";
	public static final String CODE_EXPIRY_COLUMN = "expiry";
	
	/**
	 * Six columns. USERID_COLUMN is not listed here, whereas MAILTOCONFIRM_COLUMNS and
	 * SUBUSER_COLUMNS begin with their id columns.
	 */
	public static final String [] USERDATA_COLUMNS = new String [] {
		UNIQUEUSERID_COLUMN,
		CUSTOMERID_COLUMN,
		TOTALLICCOUNT_COLUMN,
		EXPIREDATE_COLUMN,
		IPSTRING_COLUMN,
		REGCODESTRING_COLUMN
	};
	
	public static final String [] MAILTOCONFIRM_COLUMNS = new String [] {
		MAILSTOCONFIRM_ID_COLUMN,
		SUBUSERID_COLUMN,
		EMAIL_COLUMN,
		CONFIRMCODE_COLUMN
	};
	
	/**
	 * Eight columns: the sub-user id, then userDataId, then the account fields.
	 */
	public static final String [] SUBUSER_COLUMNS = new String [] {
		SUBUSERID_COLUMN,
		USERDATAID_COLUMN,
		LOGINNAME_COLUMN,
		EMAIL_COLUMN,
		MAILCONFIRMED_COLUMN,
		PASSWORD_COLUMN,
		MAINUSER_COLUMN,
		LICCOUNT_COLUMN
	};
	
	public static final String [] REGISTRATIONCODE_COLUMNS = new String [] {
		REGISTRATIONCODE_COLUMN,
		ISVALID_COLUMN,
		MULTICODE_COLUMN,
		CODE_EXPIRY_COLUMN
	};

	public static final String USERDATA_TABLE = "USERDATA";
	public static final String SUBUSERS_TABLE = "SUBUSERS";
	public static final String MAILSTOCONFIRM_TABLE = "MAILSTOCONFIRM";
	public static final String REGISTRATIONCODES_TABLE = "REGISTRATIONCODES";
}
