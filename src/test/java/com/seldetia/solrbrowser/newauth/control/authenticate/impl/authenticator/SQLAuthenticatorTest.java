/*
 * Drives the running webapp over HTTP to check that SQL users log in through the login page, that
 * enciphered user names, passwords and client IPs are accepted, and that expiry and the licence
 * limit refuse a login. All tests share the cookies of the default CookieManager, so the logout
 * after each test resets the login state between tests. The licence test saves and restores cookie
 * sets to act as two browsers.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import static com.seldetia.solrbrowser.start.WebappTestSupport.enc;
import static com.seldetia.solrbrowser.start.WebappTestSupport.get;
import static com.seldetia.solrbrowser.start.WebappTestSupport.login;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.ParamCypherController;
import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * SQL users in the login chain of authenticationController (sqlAuthenticator, ipSqlAuthenticator, the expiry and
 * licence-count validators), against the sample rows of the database "solrbrowser" (src/main/resources/sql).
 */
public class SQLAuthenticatorTest {

	/**
	 * Logging out after every test ends the test's login, so a later login of the same user starts
	 * from a logged-out session.
	 */
	@After
	public void logout() throws Exception {
		get("/xhtml/login.jsf?logout=true");
	}


	@Test
	public void sampleUserLogsInThroughTheLoginForm() throws Exception {
		assertTrue(login("sample", "sample").contains("Logged in as sample."));
	}

	@Test
	public void callerSendsValuesEncipheredWithTheSettingsKey() throws Exception {
		// The cipher reads its key through the facade's configuration, so it is given the webapp's
		// own settings; only then does its output match what the server deciphers.
		ModelFacade facade = new ModelFacade();
		facade.setConfiguration(WebappTestSupport.settings());
		ParamCypherController cypher = new ParamCypherController();
		cypher.setModelFacade(facade);
		assertTrue(login(cypher.encypherParam("sample"), cypher.encypherParam("sample")).contains("Logged in as sample."));
		// Logging out between the two attempts is needed: otherwise the page would still show the
		// first login, and the negative check could not tell a refused login from a kept one.
		logout();
		assertFalse(login(cypher.encypherParam("sample"), cypher.encypherParam("wrong")).contains("Logged in as"));

		// IP login: an address in the range of the customer "iprange" logs in; loopback is dropped
		assertTrue(get("/xhtml/login.jsf?clientIp=" + enc(cypher.encypherParam("198.51.100.7"))).body.contains("Logged in as"));
		// Same reason as above: the loopback check must start logged out.
		logout();
		assertFalse(get("/xhtml/login.jsf?clientIp=" + enc(cypher.encypherParam("127.0.0.1"))).body.contains("Logged in as"));
	}

	@Test
	public void expiredUserAndSecondLoginOfOneLicenceAreRefused() throws Exception {
		String expired = login("expired", "expired");
		assertTrue(expired, expired.contains("User is expired.") && !expired.contains("Logged in as"));

		assertTrue(login("single", "single").contains("Logged in as single."));
		CookieStore cookies = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
		// The first session's cookies are copied before newSession replaces them, so the test can
		// return to that session later.
		List<HttpCookie> first = new ArrayList<>(cookies.getCookies());
		WebappTestSupport.newSession();
		String second = login("single", "single");
		assertTrue(second, second.contains("No more licenses available.") && !second.contains("Logged in as"));

		// the logout of the first session frees its licence
		URI base = URI.create(WebappTestSupport.base());
		// Clearing the store and re-adding the saved cookies under the base URI restores the first
		// browser, so the logout ends the session holding the single licence rather than the
		// refused second one.
		cookies.removeAll();
		first.forEach(cookie -> cookies.add(base, cookie));
		logout();
		WebappTestSupport.newSession();
		// This login in a fresh session only succeeds if that logout released the licence of
		// 'single'.
		assertTrue(login("single", "single").contains("Logged in as single."));
	}
}
