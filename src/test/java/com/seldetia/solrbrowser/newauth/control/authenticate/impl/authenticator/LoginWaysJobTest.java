package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.ParamCypherController;
import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.util.impl.DateUtil;
import com.seldetia.solrbrowser.util.impl.HashUtil;
import com.seldetia.solrbrowser.util.impl.SHIConvertUtil;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

/**
 * The login ways of authenticationController beside the login page, each in a session of its own: IP address,
 * the auth servlets and the logins they keep (authId, also asked remotely), the product login, MD5 login of an SQL
 * user, and the licence checks, which refuse without a licence value.
 */
public class LoginWaysJobTest {

	@Before
	public void newSession() throws Exception {
		WebappTestSupport.newSession();
	}

	@Test
	public void ipUserIsLoggedInFromItsAddressOnly() throws Exception {
		assertTrue(loginPageFrom("192.0.2.10").contains("Logged in as ipdemo."));
		WebappTestSupport.newSession();
		assertFalse(loginPageFrom("192.0.2.11").contains("Logged in as"));
	}

	@Test
	public void authServletLoginIsKeptUnderAnAuthId() throws Exception {
		String answer = WebappTestSupport.getBody("/auth?action=login&username=demo&password=demo&timeStamp="
				+ cipher(String.valueOf(System.currentTimeMillis())));
		String authId = answer.replaceAll(".*\"authId\":([0-9]+).*", "$1");
		assertTrue(answer, answer.contains("\"status\":\"OK\"") && authId.matches("[0-9]+"));
		assertTrue(WebappTestSupport.getBody("/auth?action=login&username=demo&password=wrong&timeStamp="
				+ cipher(String.valueOf(System.currentTimeMillis()))).contains("\"status\":\"DENIED\""));

		// storage login on any page (AuthFilter)
		WebappTestSupport.newSession();
		assertTrue(WebappTestSupport.getBody("/xhtml/login.jsf?authId=" + authId).contains("Logged in as demo."));
		WebappTestSupport.newSession();
		assertFalse(WebappTestSupport.getBody("/xhtml/login.jsf?authId=1").contains("Logged in as"));

		// remote login: the user comes from /paramaction. Client and webapp share this JVM's cookie handler, so
		// without it the webapp's own call would join the session that waits for it.
		CookieHandler cookies = CookieHandler.getDefault();
		CookieHandler.setDefault(null);
		try {
			assertTrue(WebappTestSupport.getBody("/xhtml/login.jsf?remoteLogin=true&authId=" + authId)
					.contains("Logged in as demo."));
			assertFalse(WebappTestSupport.getBody("/xhtml/login.jsf?remoteLogin=true&authId=1").contains("Logged in as"));
		} finally {
			CookieHandler.setDefault(cookies);
		}
	}

	@Test
	public void paramActionLoginAnswersTheUser() throws Exception {
		String answer = WebappTestSupport.getBody("/paramaction?action=login&username=demo&password=demo&timeStamp="
				+ System.currentTimeMillis());
		assertTrue(answer, answer.contains("\"status\":\"OK\"") && answer.contains("\\\"userId\\\":\\\"demo\\\""));
		answer = WebappTestSupport.getBody("/paramaction?action=login&username=demo&password=wrong&timeStamp="
				+ System.currentTimeMillis());
		assertTrue(answer, answer.contains("\"status\":\"DENIED\""));
	}

	@Test
	public void productLoginChecksItsChecksum() throws Exception {
		// ident: md5 of ts (today), kunde and the product password
		String today = DateUtil.formatDate(new Date(), "dd.MM.yyyy");
		String product = "/xhtml/login.jsf?produkt=handbook&ts=" + today + "&kunde=kunde1&ident=";
		assertTrue(WebappTestSupport.getBody(product + HashUtil.getStringHash(today + "kunde1handbook-portal", "md5"))
				.contains("Logged in as"));
		WebappTestSupport.newSession();
		assertFalse(WebappTestSupport.getBody(product + HashUtil.getStringHash(today + "kunde1other", "md5"))
				.contains("Logged in as"));
		WebappTestSupport.newSession();
		assertFalse(WebappTestSupport.getBody("/xhtml/login.jsf?produkt=handbook&ts=01.01.2025&kunde=kunde1&ident="
				+ HashUtil.getStringHash("01.01.2025kunde1handbook-portal", "md5")).contains("Logged in as"));
		// a product that is not configured has no password, so no ident logs in for it
		WebappTestSupport.newSession();
		assertFalse(WebappTestSupport.getBody("/xhtml/login.jsf?produkt=other&ts=" + today + "&kunde=kunde1&ident="
				+ HashUtil.getStringHash(today + "kunde1", "md5")).contains("Logged in as"));
	}

	@Test
	public void md5LoginOfAnSqlUser() throws Exception {
		// md5 of "<today>.<login name>.<password>" of the sample SQL user; login name and md5 enciphered
		String login = "/xhtml/login.jsf?username=" + cipher("sample") + "&md5=";
		String today = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
		assertTrue(WebappTestSupport.getBody(login + cipher(SHIConvertUtil.getMD5Id(today + ".sample.sample")))
				.contains("Logged in as sample."));
		// the logout frees the licence of the sample customer, whose count the other tests share
		WebappTestSupport.get("/xhtml/login.jsf?logout=true");
		assertFalse(WebappTestSupport.getBody(login + cipher(SHIConvertUtil.getMD5Id(today + ".sample.wrong")))
				.contains("Logged in as"));
	}

	@Test
	public void licenceChecksRefuse() throws Exception {
		// intranet key: no key file; licence code: the root node has no code; SSO: no hash decodes
		String page = WebappTestSupport.getBody("/xhtml/login.jsf?liccode=HB-0001");
		assertFalse(page, page.contains("Logged in as"));
		assertTrue(page, page.contains("Es wurde noch kein Freischaltcode eingegeben."));
		assertTrue(page, page.contains("Ungültiger Lizenzcode"));
		page = WebappTestSupport.getBody("/xhtml/login.jsf?ssouser=meta&hash=" + System.currentTimeMillis());
		assertFalse(page, page.contains("Logged in as"));
	}

	private static String loginPageFrom(String clientIp) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(WebappTestSupport.base()
				+ "/xhtml/login.jsf?iplogin=true").openConnection();
		connection.setRequestProperty("X-Forwarded-For", clientIp);
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A parameter enciphered as the sites linking here do it (CIPHER_KEY, CIPHER_ALGORITHM of the settings). */
	private static String cipher(String value) throws Exception {
		ModelFacade facade = new ModelFacade();
		facade.setConfiguration(WebappTestSupport.settings());
		ParamCypherController cypher = new ParamCypherController();
		cypher.setModelFacade(facade);
		return WebappTestSupport.enc(cypher.encypherParam(value));
	}
}
