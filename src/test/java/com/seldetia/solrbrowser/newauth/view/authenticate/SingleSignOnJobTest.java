/*
 * Runs CAS and SAML logins end to end: the test plays the browser, following the webapp's redirect
 * or auto-posting form to a local CAS server or identity provider, submitting credentials there,
 * and carrying the ticket or SAML response back to the webapp. Both servers are started once for
 * the class. Each scenario checks one good login and refusals of a wrong password and of answers
 * that were altered or meant for another service. The helpers field and form read hidden form
 * values and build URL-encoded bodies.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.start.WebappTestSupport.Response;
import com.seldetia.solrbrowser.stub.cas.CasServer;
import com.seldetia.solrbrowser.stub.saml.SamlIdentityProvider;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CAS login (xhtml/auth/cas.jsf, CASAuthFilter, casAuthenticator) and SAML login (?login=, samlLoginService,
 * samlAuthParamResponder, samlAuthenticator at xhtml/auth/saml.jsf) through the sign-on stand-ins, each in a
 * new session.
 */
public class SingleSignOnJobTest {

	private static final String FORM = "application/x-www-form-urlencoded";

	/**
	 * Started once before all tests and stopped after them, since every test needs both servers on
	 * their fixed ports.
	 */
	@BeforeClass
	public static void startStandIns() throws Exception {
		CasServer.start(CasServer.PORT);
		SamlIdentityProvider.start(SamlIdentityProvider.PORT);
	}

	@AfterClass
	public static void stopStandIns() throws Exception {
		CasServer.stop();
		SamlIdentityProvider.stop();
	}

	@Test
	public void casLoginAndForgedTicket() throws Exception {
		WebappTestSupport.newSession();
		Response toCas = WebappTestSupport.get("/xhtml/auth/cas.jsf");
		assertTrue(toCas.toString(), toCas.location.startsWith("http://localhost:" + CasServer.PORT + "/cas/login?service="));
		// The service URL is taken from the redirect (8 is the length of "service=") and decoded,
		// because the CAS form must be posted with exactly the service the webapp asked for, and
		// the ticket is appended to it.
		String service = URLDecoder.decode(toCas.location.substring(toCas.location.indexOf("service=") + 8), StandardCharsets.UTF_8);
		String login = "http://localhost:" + CasServer.PORT + "/cas/login";
		assertTrue(WebappTestSupport.get(toCas.location).body.contains("name=\"password\""));

		// Wrong password: the CAS server answers 401 and issues no ticket.
		Response refused = WebappTestSupport.post(login, form("service", service, "username", "alice", "password", "bob-cas"), FORM);
		assertEquals(refused.toString(), 401, refused.status);

		Response ticket = WebappTestSupport.post(login, form("service", service, "username", "alice", "password", "alice-cas"), FORM);
		// On success CAS redirects to the service with a ticket starting "ST-"; following that
		// redirect lets the webapp validate the ticket and log alice in.
		assertTrue(ticket.toString(), ticket.location.startsWith(service + "?ticket=ST-"));
		assertTrue(WebappTestSupport.getBody(ticket.location).contains("Logged in as alice."));

		// a ticket the CAS server did not issue: the validation fails and casAuthenticator gives no user
		WebappTestSupport.newSession();
		// A well-formed ticket of 32 zeros that the CAS server never issued.
		String page = WebappTestSupport.getBody("/xhtml/auth/cas.jsf?ticket=ST-" + "0".repeat(32));
		assertTrue(page, page.contains("Not logged in"));
	}

	@Test
	public void samlLoginAndRefusedResponses() throws Exception {
		WebappTestSupport.newSession();
		// With login=true the page returns an auto-posting form holding the SAML request and a
		// relay state; the test reads both instead of a browser running the form.
		String toIdp = WebappTestSupport.getBody("/xhtml/auth/saml.jsf?login=true");
		String samlRequest = field(toIdp, "SAMLRequest");
		String relayState = field(toIdp, "RelayState");
		String login = "http://localhost:" + SamlIdentityProvider.PORT + "/saml/login";
		// Opening the SSO endpoint with the request should show the identity provider's password
		// form.
		assertTrue(WebappTestSupport.getBody(
				"http://localhost:" + SamlIdentityProvider.PORT + "/saml/sso?" + form("SAMLRequest", samlRequest)).contains("name=\"password\""));

		Response refused = WebappTestSupport.post(login,
				form("SAMLRequest", samlRequest, "RelayState", relayState, "username", "carol", "password", "dave-saml"), FORM);
		assertEquals(refused.toString(), 401, refused.status);

		String posted = WebappTestSupport.post(login,
				form("SAMLRequest", samlRequest, "RelayState", relayState, "username", "carol", "password", "carol-saml"), FORM).body;
		String samlResponse = field(posted, "SAMLResponse");
		// The response is Base64-encoded XML; decoding it lets the test change a name inside the
		// signed content.
		String xml = new String(Base64.getDecoder().decode(samlResponse), StandardCharsets.UTF_8);

		// signed for carol, changed to dave: the signature check refuses it
		WebappTestSupport.newSession();
		// Only the name inside the signed XML changes, so a refusal shows the signature covers it.
		String forged = Base64.getEncoder().encodeToString(xml.replace(">carol<", ">dave<").getBytes(StandardCharsets.UTF_8));
		Response forgedLogin = WebappTestSupport.post("/xhtml/auth/saml.jsf", form("SAMLResponse", forged, "RelayState", relayState), FORM);
		assertTrue(forgedLogin.toString(), forgedLogin.body.contains("Not logged in."));

		// the real answer, posted by the browser: logged in and sent back to the page of the login
		Response back = WebappTestSupport.post("/xhtml/auth/saml.jsf", form("SAMLResponse", samlResponse, "RelayState", relayState), FORM);
		// The webapp redirects to the relay state with every '?' removed.
		assertEquals(back.toString(), relayState.replace("?", ""), back.location);
		// The page shows the name 'Carol Example', not the login name carol.
		assertTrue(WebappTestSupport.getBody(back.location).contains("Logged in as Carol Example."));

		// an answer signed by the identity provider for another service (audience): refused by the audience check
		WebappTestSupport.newSession();
		// getMimeDecoder tolerates line breaks inside the Base64 request. The webapp's own service
		// URL in the request is replaced by another one and the request re-encoded, so the
		// identity provider signs a valid response for the wrong audience.
		String otherRequest = Base64.getEncoder().encodeToString(new String(Base64.getMimeDecoder().decode(samlRequest), StandardCharsets.UTF_8)
				.replace(">http://localhost:8080/solrbrowser<", ">http://other.example/sp<").getBytes(StandardCharsets.UTF_8));
		String other = field(WebappTestSupport.post(login,
				form("SAMLRequest", otherRequest, "username", "carol", "password", "carol-saml"), FORM).body, "SAMLResponse");
		// No RelayState is sent here, so the refusal must come from the audience check.
		Response otherLogin = WebappTestSupport.post("/xhtml/auth/saml.jsf", form("SAMLResponse", other), FORM);
		assertTrue(otherLogin.toString(), otherLogin.body.contains("Not logged in."));
	}

	@Test
	public void samlLoginKeepsAParameterValueWithAnAmpersand() throws Exception {
		WebappTestSupport.newSession();
		// The '&' inside the encoded q value must not split the parameter while the webapp keeps
		// it in the relay state and restores it after login.
		String toIdp = WebappTestSupport.getBody("/xhtml/auth/saml.jsf?login=true&q=" + URLEncoder.encode("fire & safety", StandardCharsets.UTF_8));
		String relayState = field(toIdp, "RelayState");
		String posted = WebappTestSupport.post("http://localhost:" + SamlIdentityProvider.PORT + "/saml/login", form("SAMLRequest",
				field(toIdp, "SAMLRequest"), "RelayState", relayState, "username", "carol", "password", "carol-saml"), FORM).body;
		Response back = WebappTestSupport.post("/xhtml/auth/saml.jsf", form("SAMLResponse", field(posted, "SAMLResponse"), "RelayState", relayState), FORM);
		// 3 skips "?q="; decoding the rest must give back the original text with its ampersand.
		assertEquals(back.toString(), "fire & safety", URLDecoder.decode(back.location.substring(back.location.indexOf("?q=") + 3), StandardCharsets.UTF_8));
	}

	/** The value of a hidden form field (the auto-posting forms of saml-client and of the identity provider). */
	private static String field(String html, String name) {
		// Accepts single or double quotes around the attribute values; the value stops at the
		// first quote, so a value holding a quote would be cut short.
		Matcher m = Pattern.compile("name=['\"]" + name + "['\"] value=['\"]([^'\"]*)['\"]").matcher(html);
		// Asserting on find shows the whole page on failure instead of an IllegalStateException
		// from group.
		assertTrue(html, m.find());
		return m.group(1);
	}

	private static String form(String... namesAndValues) {
		StringBuilder body = new StringBuilder();
		// Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
		// on the last name. Only values are URL-encoded, names are used as given.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
		}
		return body.toString();
	}
}
