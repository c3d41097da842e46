/*
 * Keys for String-valued entries in an AuthInfoMap; LICENSECOUNT and EXPIREDATE are map keys
 * distinct from the same-named IntAuthInfo and DateAuthInfo constants.
 */
package com.seldetia.solrbrowser.newauth.model.authenticate.authinfo;

/**
 * Enthält Schlüssel für das Speichern von String-AuthInfos
 */
public enum StringAuthInfo {
	USERNAME,
	PASSWORD,
	PASSWORD_HINT,
	CUSTOMER_ID,
	FIRST_NAME,
	LAST_NAME,
	EMAIL,
	SALUTATION,
	CLIENT_IP,
	CURRENT_CLIENT_IP,
	COMPANY_ID,
	FILTER_QUERY,
	SAMLTICKET,
	SAMLSESSIONINDEX,
	LICENSECOUNT,
	EXPIREDATE,
	UNIQUE_USER_ID,
	IPSTRING,
	LOGIN_NAME,
	ACCESSTYPE,
	LAST_LOGIN_DATE, PRODUCT_ID;

}
