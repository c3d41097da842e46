package com.seldetia.solrbrowser.newauth.view.authenticate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.start.WebappTestSupport.Response;

import org.junit.After;
import org.junit.Test;

/**
 * Login and logout through xhtml/login.xhtml (authBean, text-file user demo of WEB-INF/userdata.txt),
 * and the two auth servlets, each with its own controller bean.
 */
public class LoginJobTest {

	/**
	 * Posts with this content type so the server reads the body as request parameters.
	 */
	private static final String FORM = "application/x-www-form-urlencoded";

	@After
	public void logout() throws Exception {
		WebappTestSupport.get("/xhtml/login.jsf?logout=true");
	}

	@Test
	public void loginThroughThePageAndLogout() throws Exception {
		Response login = WebappTestSupport.post("/xhtml/login.jsf", "username=demo&password=demo", FORM);
		assertEquals(login.toString(), 200, login.status);
		assertTrue(login.body, login.body.contains("Logged in as demo."));

		// the session keeps the user
		assertTrue(WebappTestSupport.get("/xhtml/login.jsf").body.contains("Logged in as demo."));

		// a logout handler sends the browser back to the login page
		Response logout = WebappTestSupport.get("/xhtml/login.jsf?logout=true");
		// The logout answers with a redirect. It is not followed here; the next request reads the
		// login page itself.
		assertEquals(logout.toString(), 302, logout.status);
		String page = WebappTestSupport.getBody("/xhtml/login.jsf");
		assertFalse(page, page.contains("Logged in as"));
		assertTrue(page, page.contains("name=\"password\""));
	}

	@Test
	public void logoutRunsTheHandlers() throws Exception {
		// a servlet login keeps the user under an authId (login handler authStorageHandler)
		Response login = WebappTestSupport.get("/paramaction?action=login&username=demo&password=demo&timeStamp="
				+ System.currentTimeMillis());
		// Takes the first run of digits after AUTH_ID in the JSON. Without a match replaceAll
		// returns the whole body, which then fails the digits check below. The login URL carries
		// the current time because the servlet only tries the password with a fresh timestamp or a
		// valid md5.
		String authId = login.body.replaceAll("(?s).*AUTH_ID[^0-9]*([0-9]+).*", "$1");
		assertTrue(login.body, login.body.contains("\"status\":\"OK\"") && authId.matches("[0-9]+"));
		// A new session, so the following login can come only from the authId and not from the
		// servlet call's cookies.
		WebappTestSupport.newSession();
		assertTrue(WebappTestSupport.getBody("/xhtml/login.jsf?authId=" + authId).contains("Logged in as demo."));

		Response logout = WebappTestSupport.get("/xhtml/login.jsf?logout=true");
		assertTrue(logout.toString(), logout.location.endsWith("/xhtml/login.jsf"));
		// logged out, and the stored login is gone (storage and remote logout handlers)
		assertFalse(WebappTestSupport.getBody("/xhtml/login.jsf").contains("Logged in as"));
		// The same authId no longer logs anyone in once the stored login is gone.
		assertFalse(WebappTestSupport.getBody("/xhtml/login.jsf?authId=" + authId).contains("Logged in as"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// "Demo" differs from the stored password only in case, which shows the password is
		// compared exactly.
		Response login = WebappTestSupport.post("/xhtml/login.jsf", "username=demo&password=Demo", FORM);
		assertFalse(login.body, login.body.contains("Logged in as"));
		assertTrue(login.body, login.body.contains("Ungültige Benutzerdaten."));

		// a missing password is a different refusal
		login = WebappTestSupport.post("/xhtml/login.jsf", "username=demo&password=", FORM);
		assertFalse(login.body, login.body.contains("Logged in as"));
		assertTrue(login.body, login.body.contains("Bitte geben Sie Benutzername und Passwort an."));
	}

	@Test
	public void eachAuthServletUsesItsOwnController() throws Exception {
		// AuthServlet: newauth.control.authenticate.impl.AuthServletController writes its own JSON
		Response auth = WebappTestSupport.get("/auth?action=nothing");
		assertEquals(auth.toString(), 200, auth.status);
		assertTrue(auth.body, auth.body.contains("Die angegebene Aktion nothing wird nicht unterstützt"));

		// ParamActionServlet: the servlet-package AuthServletController answers through its response writer
		Response paramAction = WebappTestSupport.get("/paramaction?action=nothing");
		assertEquals(paramAction.toString(), 200, paramAction.status);
		assertTrue(paramAction.body, paramAction.body.contains("Die angegebene Aktion nothing wird nicht unterstützt"));

		// its login needs a valid md5 or a fresh timestamp: without them the password is not even tried
		WebappTestSupport.get("/paramaction?action=login&username=demo&password=demo");
		// The servlet's answer is not checked; only the login state that follows shows that the
		// password was not tried.
		assertFalse(WebappTestSupport.get("/xhtml/login.jsf").body.contains("Logged in as"));
	}
}
