/*
 * Constant names, namespace prefixes and URIs, and attribute names and values that
 * SamlLogoutHandler combines into a SAML 2.0 LogoutRequest. Element names are joined to a prefix
 * with ":", so "samlp" plus "LogoutRequest" gives samlp:LogoutRequest.
 */
package com.seldetia.solrbrowser.newauth.control.saml;

public class SamlLogoutReqestXmlData {
	
	public static final String ELEMENT_TYPE_SAMLP = "samlp";
	public static final String ELEMENT_TYPE_SAML = "saml";
	public static final String ELEMENT_NAME_LOGOUT_REQUEST = "LogoutRequest";
	public static final String ELEMENT_NAME_ISSUER = "Issuer";
	public static final String ELEMENT_NAME_NAMEID = "NameID";
	public static final String ELEMENT_NAME_SESSIONINDEX = "SessionIndex";
	
	public static final String ELEMENT_ATTR_LOGOUT_REQUEST_XMLNS_SAMLP_NAME = "samlp";
	/**
	 * Bound to the samlp prefix on the root element.
	 */
	public static final String ELEMENT_ATTR_LOGOUT_REQUEST_XMLNS_SAMLP_VALUE = "urn:oasis:names:tc:SAML:2.0:protocol";
	public static final String ELEMENT_ATTR_LOGOUT_REQUEST_XMLNS_SAML_NAME = "saml";
	/**
	 * Bound to the saml prefix, used by Issuer and NameID.
	 */
	public static final String ELEMENT_ATTR_LOGOUT_REQUEST_XMLNS_SAML_VALUE = "urn:oasis:names:tc:SAML:2.0:assertion";
	/**
	 * Put in front of a random UUID to form the request ID.
	 */
	public static final String ELEMENT_ATTR_LOGOUT_REQUEST_ID_PREFIX = "_";
	public static final String ELEMENT_ATTR_LOGOUT_REQUEST_XMLNS_ID = "ID";
	public static final String ELEMENT_ATTR_LOGOUT_REQUEST_VERSION_NAME = "Version";
	public static final String ELEMENT_ATTR_LOGOUT_REQUEST_VERSION_VALUE = "2.0";
	public static final String ELEMENT_ATTR_LOGOUT_REQUEST_ISSUE_INSTANT_NAME = "IssueInstant";
	public static final String ELEMENT_ATTR_LOGOUT_REQUEST_DESTINATION_NAME = "Destination";

	public static final String ELEMENT_ATTR_NAMEID_SPN_NAME_QUALIFIER_NAME = "SPNameQualifier";
	public static final String ELEMENT_ATTR_NAMEID_FORMAT_NAME = "Format";
	/**
	 * Written as the Format of NameID.
	 */
	public static final String ELEMENT_ATTR_NAMEID_FORMAT_VALUE = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";

}
