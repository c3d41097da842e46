/* Stand-in for the outside SAML 2.0 identity provider that SamlLoginService and SamlAuthenticator talk to; not part of the program. */
package com.seldetia.solrbrowser.stub.saml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.text.StringEscapeUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.joda.time.DateTime;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.AttributeValue;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.AuthnContext;
import org.opensaml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.saml2.core.SubjectConfirmationData;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.schema.impl.XSStringBuilder;
import org.opensaml.xml.security.keyinfo.KeyInfoGenerator;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.security.x509.X509KeyInfoGeneratorFactory;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureConstants;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.util.Base64;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * Stand-in for the outside SAML 2.0 identity provider of the single sign-on. It is not part of the
 * program, which reads its metadata (setting SAML_IDENTITY_PROVIDER_METADATA_URL), sends the
 * browser to it with an AuthnRequest (SamlLoginService, saml-client 1.4.0) and checks the
 * SAMLResponse it posts back (SamlAuthenticator). On http://localhost:&lt;port&gt;/saml:
 * <ul>
 * <li>{@code /metadata}: its entity descriptor, entity id = this URL, with the signing certificate
 * it makes at its start (RSA key pair, self-signed) and its single sign-on address.</li>
 * <li>{@code /sso}: takes the SAMLRequest (the Base64 AuthnRequest that saml-client posts there)
 * and RelayState and shows a login form for {@link #USERS}.</li>
 * <li>{@code /login}: checks user name and password; for a good login it builds a Response for the
 * request (OpenSAML 2): issuer = its entity id, audience = the requester's issuer, valid from now
 * for {@link #VALIDITY_MINUTES} minutes, name id and the attributes uid, displayName and
 * eduPersonEntitlement of the user, the assertion signed with its key; and posts it with the
 * RelayState to the request's AssertionConsumerServiceURL through a self-submitting form.</li>
 * </ul>
 * Usage: {@code SamlIdentityProvider [port]}, default {@link #PORT} (also -Dsaml.port). Tests
 * call {@link #start(int)} and {@link #stop()}.
 */
public final class SamlIdentityProvider {

	/** The port that web.properties (SAML_IDENTITY_PROVIDER_METADATA_URL) names. */
	public static final int PORT = 8096;
	public static final int VALIDITY_MINUTES = 5;

	public static final String ATTR_UID = "urn:oid:0.9.2342.19200300.100.1.1";
	public static final String ATTR_DISPLAY_NAME = "urn:oid:2.16.840.1.113730.3.1.241";
	public static final String ATTR_ENTITLEMENT = "urn:oid:1.3.6.1.4.1.5923.1.1.1.7";

	/** A user of the stand-in. */
	public record User(String password, String displayName, List<String> entitlements) {
	}

	public static final Map<String, User> USERS = Map.of(
			"carol", new User("carol-saml", "Carol Example", List.of("handbook")),
			"dave", new User("dave-saml", "Dave Example", List.of()));

	private static final SecureRandom RANDOM = new SecureRandom();

	private static Server server;
	private static String entityId;
	private static BasicX509Credential credential;

	private SamlIdentityProvider() {
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("saml.port", PORT);
		start(port);
		System.out.println("SAML identity provider stand-in started, metadata at " + entityId + " (users " + USERS.keySet() + ")");
		server.join();
	}

	public static synchronized void start(int port) throws Exception {
		if (server != null) {
			throw new IllegalStateException("the SAML identity provider stand-in is already running");
		}
		DefaultBootstrap.bootstrap();
		credential = newCredential();
		entityId = "http://localhost:" + port + "/saml/metadata";
		Server started = new Server(port);
		ServletContextHandler context = new ServletContextHandler(started, "/saml");
		context.addServlet(new ServletHolder(new MetadataServlet()), "/metadata");
		context.addServlet(new ServletHolder(new SsoServlet()), "/sso");
		context.addServlet(new ServletHolder(new LoginServlet()), "/login");
		started.setStopAtShutdown(true);
		started.start();
		server = started;
	}

	public static synchronized void stop() throws Exception {
		if (server != null) {
			try {
				server.stop();
			} finally {
				server = null;
			}
		}
	}

	/** An RSA key pair and a self-signed certificate for it, valid for a day. */
	private static BasicX509Credential newCredential() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=localhost SAML identity provider stand-in");
		Date from = new Date(System.currentTimeMillis() - 60_000L);
		Date to = new Date(from.getTime() + 24 * 3600_000L);
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
				new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(from.getTime()), from, to, name, keys.getPublic())
						.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		BasicX509Credential created = new BasicX509Credential();
		created.setEntityCertificate(certificate);
		created.setPrivateKey(keys.getPrivate());
		return created;
	}

	private static final class MetadataServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
			String certificate;
			try {
				certificate = Base64.encodeBytes(credential.getEntityCertificate().getEncoded(), Base64.DONT_BREAK_LINES);
			} catch (java.security.cert.CertificateEncodingException e) {
				throw new ServletException(e);
			}
			String sso = entityId.replace("/metadata", "/sso");
			resp.setContentType("application/samlmetadata+xml;charset=UTF-8");
			resp.getWriter().write("<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\""
					+ " xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" entityID=\"" + entityId + "\">"
					+ "<md:IDPSSODescriptor protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">"
					+ "<md:KeyDescriptor use=\"signing\"><ds:KeyInfo><ds:X509Data><ds:X509Certificate>" + certificate
					+ "</ds:X509Certificate></ds:X509Data></ds:KeyInfo></md:KeyDescriptor>"
					+ "<md:NameIDFormat>" + NameID.UNSPECIFIED + "</md:NameIDFormat>"
					+ "<md:SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\"" + sso + "\"/>"
					+ "</md:IDPSSODescriptor></md:EntityDescriptor>");
		}
	}

	private static final class SsoServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			doPost(req, resp);
		}

		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String samlRequest = req.getParameter("SAMLRequest");
			if (parseRequest(samlRequest) == null) {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "no readable SAMLRequest");
				return;
			}
			form(resp, samlRequest, req.getParameter("RelayState"), null);
		}
	}

	private static final class LoginServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
			String samlRequest = req.getParameter("SAMLRequest");
			String relayState = req.getParameter("RelayState");
			AuthnRequest request = parseRequest(samlRequest);
			if (request == null || request.getAssertionConsumerServiceURL() == null || request.getIssuer() == null) {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "no readable SAMLRequest");
				return;
			}
			String userName = req.getParameter("username");
			User user = userName == null ? null : USERS.get(userName);
			if (user == null || !user.password().equals(req.getParameter("password"))) {
				resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				form(resp, samlRequest, relayState, "Invalid user name or password.");
				return;
			}
			String samlResponse;
			try {
				samlResponse = signedResponse(request, userName, user);
			} catch (Exception e) {
				throw new ServletException("cannot build the SAML response", e);
			}
			resp.setContentType("text/html;charset=UTF-8");
			resp.getWriter().write("<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\""
					+ StringEscapeUtils.escapeHtml4(request.getAssertionConsumerServiceURL()) + "\">"
					+ hidden("SAMLResponse", samlResponse) + hidden("RelayState", relayState)
					+ "<noscript><input type=\"submit\" value=\"Continue\"/></noscript></form></body></html>");
		}
	}

	private static void form(HttpServletResponse resp, String samlRequest, String relayState, String error) throws IOException {
		resp.setContentType("text/html;charset=UTF-8");
		resp.getWriter().write("<html><head><title>SAML login</title></head><body>"
				+ (error == null ? "" : "<p class=\"error\">" + error + "</p>")
				+ "<form method=\"post\" action=\"login\">" + hidden("SAMLRequest", samlRequest) + hidden("RelayState", relayState)
				+ "<label>User <input type=\"text\" name=\"username\"/></label>"
				+ "<label>Password <input type=\"password\" name=\"password\"/></label>"
				+ "<input type=\"submit\" value=\"Login\"/></form></body></html>");
	}

	private static String hidden(String name, String value) {
		return value == null ? "" : "<input type=\"hidden\" name=\"" + name + "\" value=\"" + StringEscapeUtils.escapeHtml4(value) + "\"/>";
	}

	/** The AuthnRequest of a Base64 SAMLRequest, null if there is none or it does not parse. */
	private static AuthnRequest parseRequest(String samlRequest) {
		if (samlRequest == null || samlRequest.isEmpty()) {
			return null;
		}
		try {
			BasicParserPool parser = new BasicParserPool();
			parser.setNamespaceAware(true);
			Element element = parser.parse(new ByteArrayInputStream(Base64.decode(samlRequest))).getDocumentElement();
			XMLObject parsed = Configuration.getUnmarshallerFactory().getUnmarshaller(element).unmarshall(element);
			return parsed instanceof AuthnRequest ? (AuthnRequest) parsed : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** The Base64 Response to the request for the user, its assertion signed. */
	private static String signedResponse(AuthnRequest request, String userName, User user) throws Exception {
		DateTime now = new DateTime();
		String acs = request.getAssertionConsumerServiceURL();

		NameID nameId = build(NameID.DEFAULT_ELEMENT_NAME);
		nameId.setFormat(NameID.UNSPECIFIED);
		nameId.setValue(userName);
		SubjectConfirmationData confirmationData = build(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
		confirmationData.setInResponseTo(request.getID());
		confirmationData.setRecipient(acs);
		confirmationData.setNotOnOrAfter(now.plusMinutes(VALIDITY_MINUTES));
		SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
		confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
		confirmation.setSubjectConfirmationData(confirmationData);
		Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
		subject.setNameID(nameId);
		subject.getSubjectConfirmations().add(confirmation);

		Audience audience = build(Audience.DEFAULT_ELEMENT_NAME);
		audience.setAudienceURI(request.getIssuer().getValue());
		AudienceRestriction restriction = build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
		restriction.getAudiences().add(audience);
		Conditions conditions = build(Conditions.DEFAULT_ELEMENT_NAME);
		conditions.setNotBefore(now);
		conditions.setNotOnOrAfter(now.plusMinutes(VALIDITY_MINUTES));
		conditions.getAudienceRestrictions().add(restriction);

		AuthnContextClassRef classRef = build(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
		classRef.setAuthnContextClassRef(AuthnContext.PPT_AUTHN_CTX);
		AuthnContext authnContext = build(AuthnContext.DEFAULT_ELEMENT_NAME);
		authnContext.setAuthnContextClassRef(classRef);
		AuthnStatement authnStatement = build(AuthnStatement.DEFAULT_ELEMENT_NAME);
		authnStatement.setAuthnInstant(now);
		authnStatement.setSessionIndex(newId());
		authnStatement.setAuthnContext(authnContext);

		AttributeStatement attributes = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
		attributes.getAttributes().add(attribute(ATTR_UID, List.of(userName)));
		attributes.getAttributes().add(attribute(ATTR_DISPLAY_NAME, List.of(user.displayName())));
		attributes.getAttributes().add(attribute(ATTR_ENTITLEMENT, user.entitlements()));

		Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
		assertion.setID(newId());
		assertion.setVersion(SAMLVersion.VERSION_20);
		assertion.setIssueInstant(now);
		assertion.setIssuer(issuer());
		assertion.setSubject(subject);
		assertion.setConditions(conditions);
		assertion.getAuthnStatements().add(authnStatement);
		assertion.getAttributeStatements().add(attributes);

		StatusCode statusCode = build(StatusCode.DEFAULT_ELEMENT_NAME);
		statusCode.setValue(StatusCode.SUCCESS_URI);
		Status status = build(Status.DEFAULT_ELEMENT_NAME);
		status.setStatusCode(statusCode);
		Response response = build(Response.DEFAULT_ELEMENT_NAME);
		response.setID(newId());
		response.setVersion(SAMLVersion.VERSION_20);
		response.setIssueInstant(now);
		response.setInResponseTo(request.getID());
		response.setDestination(acs);
		response.setIssuer(issuer());
		response.setStatus(status);
		response.getAssertions().add(assertion);

		Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
		signature.setSigningCredential(credential);
		signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
		signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
		X509KeyInfoGeneratorFactory keyInfo = new X509KeyInfoGeneratorFactory();
		keyInfo.setEmitEntityCertificate(true);
		KeyInfoGenerator generator = keyInfo.newInstance();
		signature.setKeyInfo(generator.generate(credential));
		assertion.setSignature(signature);

		Element dom = Configuration.getMarshallerFactory().getMarshaller(response).marshall(response);
		Signer.signObject(signature);
		return Base64.encodeBytes(XMLHelper.nodeToString(dom).getBytes(StandardCharsets.UTF_8), Base64.DONT_BREAK_LINES);
	}

	private static Issuer issuer() {
		Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(entityId);
		return issuer;
	}

	private static Attribute attribute(String name, List<String> values) {
		Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
		attribute.setName(name);
		attribute.setNameFormat(Attribute.URI_REFERENCE);
		XSStringBuilder valueBuilder = (XSStringBuilder) Configuration.getBuilderFactory().getBuilder(XSString.TYPE_NAME);
		for (String value : values) {
			XSString xsValue = valueBuilder.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
			xsValue.setValue(value);
			attribute.getAttributeValues().add(xsValue);
		}
		return attribute;
	}

	@SuppressWarnings("unchecked")
	private static <T extends XMLObject> T build(QName name) {
		return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
	}

	/** A random id that is a valid xsd:ID (an NCName: no digit first). */
	private static String newId() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		return "_" + Hex.encodeHexString(bytes);
	}
}
