/*
 * Builds a SAML 2.0 LogoutRequest as a dom4j document and returns it Base64-encoded. The root
 * carries the samlp and saml namespaces, a random ID, the version, the issue instant and a
 * Destination from configuration. Issuer, NameID and SessionIndex are added beneath it. NameID and
 * SessionIndex come from the map given to the constructor. getSamlLogoutRequest is the entry
 * point. setConfigurationService must be called before it, because every builder reads
 * configuration. Each call rebuilds the document.
 */
package com.seldetia.solrbrowser.newauth.control.saml;

import com.google.common.base.Strings;
import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.io.UnsupportedEncodingException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.opensaml.xml.util.Base64;

public class SamlLogoutHandler {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SamlLogoutHandler.class);
	/**
	 * ISO_INSTANT writes UTC with a trailing Z. The formatter is immutable, so one shared instance
	 * is enough.
	 */
	private static final DateTimeFormatter dateFormat = DateTimeFormatter.ISO_INSTANT;

	private Document samlLogoutDocument;
	/**
	 * Replaced by the constructor argument. The keys read are "NameID" and "SessionIndex".
	 */
	private Map<String, String> samlLogoutRequestData = new HashMap<String, String>();

	private IConfigurationServiceProvider config;

	public SamlLogoutHandler(Map<String, String> samlLogoutRequestData) {
		this.samlLogoutRequestData = samlLogoutRequestData;
	}

	/**
	 * The call order sets the child order in the output: Issuer, then NameID, then SessionIndex.
	 * Each call gets the root element, so all three are siblings.
	 */
	private void buildSamlLogoutRequest() {
		samlLogoutDocument = DocumentHelper.createDocument();
		Element rootElement = buildLogoutRootElement();
		buildIssuerElement(rootElement);
		buildNameIdElement(rootElement);
		buildSessionIndexElement(rootElement);
	}

	private Element buildLogoutRootElement() {
		Element rootElement = samlLogoutDocument.addElement(SamlLogoutReqestXmlData.ELEMENT_TYPE_SAMLP + ":"
				+ SamlLogoutReqestXmlData.ELEMENT_NAME_LOGOUT_REQUEST);

		rootElement.addNamespace(SamlLogoutReqestXmlData.ELEMENT_TYPE_SAMLP,
				SamlLogoutReqestXmlData.ELEMENT_ATTR_LOGOUT_REQUEST_XMLNS_SAMLP_VALUE);
		rootElement.addNamespace(SamlLogoutReqestXmlData.ELEMENT_TYPE_SAML,
				SamlLogoutReqestXmlData.ELEMENT_ATTR_LOGOUT_REQUEST_XMLNS_SAML_VALUE);
		// Each build gets a new random ID.
		rootElement.addAttribute(SamlLogoutReqestXmlData.ELEMENT_ATTR_LOGOUT_REQUEST_XMLNS_ID, getLogoutRequestId());
		rootElement.addAttribute(SamlLogoutReqestXmlData.ELEMENT_ATTR_LOGOUT_REQUEST_VERSION_NAME,
				SamlLogoutReqestXmlData.ELEMENT_ATTR_LOGOUT_REQUEST_VERSION_VALUE);
		rootElement.addAttribute(SamlLogoutReqestXmlData.ELEMENT_ATTR_LOGOUT_REQUEST_ISSUE_INSTANT_NAME,
				getIssueInstantValue());
		rootElement.addAttribute(SamlLogoutReqestXmlData.ELEMENT_ATTR_LOGOUT_REQUEST_DESTINATION_NAME,
				getConfigurationService().getStringEntry("", PropertieEntry.USER_LOGOUT_URL));

		return rootElement;
	}

	private Element buildIssuerElement(Element rootElement) {
		return rootElement.addElement(
				SamlLogoutReqestXmlData.ELEMENT_TYPE_SAML + ":" + SamlLogoutReqestXmlData.ELEMENT_NAME_ISSUER)
				.addText(Strings.nullToEmpty(
						getConfigurationService().getStringEntry("", PropertieEntry.SAML_ENTITY_ID)));
	}

	/**
	 * The argument is the root element, so NameID is added beside Issuer, not inside it.
	 * SPNameQualifier repeats the configured entity ID.
	 */
	private Element buildNameIdElement(Element issuerElement) {
		return issuerElement.addElement(
				SamlLogoutReqestXmlData.ELEMENT_TYPE_SAML + ":" + SamlLogoutReqestXmlData.ELEMENT_NAME_NAMEID)
				.addAttribute(SamlLogoutReqestXmlData.ELEMENT_ATTR_NAMEID_SPN_NAME_QUALIFIER_NAME,
						getConfigurationService().getStringEntry("", PropertieEntry.SAML_ENTITY_ID))
				.addAttribute(SamlLogoutReqestXmlData.ELEMENT_ATTR_NAMEID_FORMAT_NAME,
						SamlLogoutReqestXmlData.ELEMENT_ATTR_NAMEID_FORMAT_VALUE)
				.addText(samlLogoutRequestData.get("NameID"));
	}

	private Element buildSessionIndexElement(Element nameIdElement) {
		// The element uses the samlp prefix, unlike Issuer and NameID.
		return nameIdElement.addElement(SamlLogoutReqestXmlData.ELEMENT_TYPE_SAMLP + ":"
				+ SamlLogoutReqestXmlData.ELEMENT_NAME_SESSIONINDEX).addText(samlLogoutRequestData.get("SessionIndex"));
	}

	/**
	 * Returns "_" followed by a 36-character random UUID. The prefix keeps the ID from starting
	 * with a digit, which an XML ID may not do.
	 */
	public String getLogoutRequestId() {
		return SamlLogoutReqestXmlData.ELEMENT_ATTR_LOGOUT_REQUEST_ID_PREFIX + UUID.randomUUID().toString();
	}

	public String getIssueInstantValue() {
		return dateFormat.format(Instant.now());
	}

	public String getSamlLogoutRequest() {
		buildSamlLogoutRequest();
		// Only the root element is serialized, so the output has no XML declaration.
		String samlLogoutRequestAsXml = samlLogoutDocument.getRootElement().asXML();
		return encodeBase64SamlRequest(samlLogoutRequestAsXml);
	}

	private String encodeBase64SamlRequest(String samlLogoutRequestAsXml) {
		String encodedSamlRequest = "";
		try {
			// DONT_BREAK_LINES keeps the encoding on a single line for use as a form value. UTF-8
			// is always supported, so the empty fallback is not expected.
			encodedSamlRequest = Base64.encodeBytes(samlLogoutRequestAsXml.getBytes("UTF-8"), Base64.DONT_BREAK_LINES);
		} catch (UnsupportedEncodingException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return encodedSamlRequest;
	}

	public void setConfigurationService(IConfigurationServiceProvider config) {
		this.config = config;
	}

	public IConfigurationServiceProvider getConfigurationService() {
		return this.config;
	}
}
