package com.seldetia.solrbrowser.newauth.view.usermanagement.joomla;

import static com.seldetia.solrbrowser.start.WebappTestSupport.enc;
import static com.seldetia.solrbrowser.start.WebappTestSupport.login;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Joomla users (database joomla of mariadb.sh, passwords through the PHP scripts on php-cli): login through
 * xhtml/login.xhtml (joomlaAuthenticator), registration, confirmation link, user data and password mail on
 * xhtml/auth/joomla.xhtml (joomlaRegistrationBB); the mails are read from the tests' GreenMail. Each run registers
 * new user names.
 */
public class JoomlaJobTest {

	private static final String PAGE = "/xhtml/auth/joomla.jsf";
	private static final Pattern LINK = Pattern.compile("http://\\S+");

	@Before
	public void newSession() throws Exception {
		// The mail server has to be running before the webapp sends its first registration or
		// password mail.
		WebappTestSupport.mail();
		WebappTestSupport.newSession();
	}

	@After
	public void logout() throws Exception {
		// Ends the login on the server too; newSession only drops the cookie on this side.
		WebappTestSupport.get("/xhtml/login.jsf?logout=true");
	}


	/** Posts a form of the page at path (fields as name, value pairs) back to the same path. */
	private static String submit(String path, String form, String... fields) throws Exception {
		// JSF needs the form id as a parameter and the pressed button's name, here form:submit
		// with the colon encoded.
		StringBuilder body = new StringBuilder(form + "=" + form + "&" + form + "%3Asubmit=x");
		for (int i = 0; i < fields.length; i += 2) {
			// Fields come as name, value pairs, and an odd count throws. Only the values are
			// encoded, so names must be plain.
			body.append('&').append(fields[i]).append('=').append(enc(fields[i + 1]));
		}
		// The view state comes from a fresh GET of the same path in the same session, so each
		// submit makes two requests.
		body.append("&javax.faces.ViewState=").append(enc(WebappTestSupport.viewState(WebappTestSupport.getBody(path))));
		return WebappTestSupport.post(path, body.toString(), "application/x-www-form-urlencoded").body;
	}

	private static String register(String user, String email, String password, String confirm) throws Exception {
		return submit(PAGE, "register", "name", "New " + user, "username", user, "email", email, "password", password,
				"passwordConfirm", confirm, "custnr", "", "company", "ACME");
	}

	/** The path of the link in the last mail to address. */
	private static String link(String address) throws Exception {
		// Mails pile up across tests, so the last one is used. After the password request that is
		// the password mail, not the confirmation mail.
		MimeMessage[] mails = WebappTestSupport.mail().getReceivedMessagesForDomain(address);
		assertTrue("no mail to " + address, mails.length > 0);
		Matcher link = LINK.matcher(GreenMailUtil.getBody(mails[mails.length - 1]));
		assertTrue(link.find());
		// Works only if the mail's link starts with base(), i.e. the same host, port and context.
		return link.group().substring(WebappTestSupport.base().length());
	}

	/** Registers a new user with the password pw1 and opens the link of its confirmation mail (which logs it in). */
	private static String registerConfirmed() throws Exception {
		// nanoTime gives a new name on each run, because registered users stay in the Joomla
		// database.
		String user = "j" + System.nanoTime();
		String registered = register(user, user + "@example.com", "pw1", "pw1");
		assertTrue(registered, registered.contains("Registrierung erfolgreich abgeschlossen."));
		String confirmed = WebappTestSupport.getBody(link(user + "@example.com"));
		assertTrue(confirmed, confirmed.contains("Korrekter Bestätigungscode."));
		return user;
	}


	@Test
	public void sampleUserLogsInWrongPasswordIsRefused() throws Exception {
		// The sample user joomla with password joomla has to exist in the database.
		String body = login("joomla", "joomla");
		assertTrue(body, body.contains("Logged in as Joomla Sample."));
		logout();

		// Differs from the right password only in case, so the password check must be
		// case-sensitive.
		body = login("joomla", "Joomla");
		assertFalse(body, body.contains("Logged in as"));
		assertTrue(body, body.contains("Ungültige Benutzerdaten."));

		// a user of another login (text file) gets no Joomla user data form
		assertTrue(login("demo", "demo").contains("Logged in as demo."));
		// Only Joomla users get the form with id "update".
		assertFalse(WebappTestSupport.getBody(PAGE).contains("id=\"update\""));
	}

	@Test
	public void newUserRegistersConfirmsByMailAndLogsIn() throws Exception {
		String user = "j" + System.nanoTime();
		String body = register(user, user + "@example.com", "pw1", "pw1");
		assertTrue(body, body.contains("Registrierung erfolgreich abgeschlossen."));
		// blocked until the link of the confirmation mail is opened
		assertFalse(login(user, "pw1").contains("Logged in as"));

		body = WebappTestSupport.getBody(link(user + "@example.com"));
		assertTrue(body, body.contains("Korrekter Bestätigungscode."));
		// Opening the confirmation link logged the user in, so log out first to test a real login.
		logout();
		body = login(user, "pw1");
		assertTrue(body, body.contains("Logged in as New " + user + "."));
	}

	@Test
	public void loggedInUserChangesItsData() throws Exception {
		String user = registerConfirmed();
		// The password fields go empty, and the update still has to succeed.
		String body = submit(PAGE, "update", "name", "Renamed " + user, "username", user, "email", user + "@example.com",
				"password", "", "passwordConfirm", "");
		assertTrue(body, body.contains("Ihr Benutzer wurde erfolgreich aktualisiert."));
		// The page shows the new name as the field's value.
		assertTrue(body, body.contains("value=\"Renamed " + user + "\""));
	}

	@Test
	public void passwordMailLinkSetsANewPassword() throws Exception {
		String user = registerConfirmed();
		// The forgotten-password form is used without a login.
		logout();
		String body = submit(PAGE, "forgot", "email", user + "@example.com");
		assertTrue(body, body.contains("Es wurde eine E-Mail an die angegebene Adresse versendet."));

		// Unlike WebappTestSupport.submit, this posts back to the mail link's path with its query.
		body = submit(link(user + "@example.com"), "changePassword", "password", "pw2", "passwordConfirm", "pw2");
		assertTrue(body, body.contains("Ihr Benutzer wurde erfolgreich aktualisiert."));
		// After the change the old password no longer logs in.
		assertFalse(login(user, "pw1").contains("Logged in as"));
		assertTrue(login(user, "pw2").contains("Logged in as New " + user + "."));
	}

	@Test
	public void refusedRegistrationsAndConfirmations() throws Exception {
		String user = "j" + System.nanoTime();
		String body = register(user, user + "@example.com", "pw1", "pw2");
		assertTrue(body, body.contains("Passwortbestätigung stimmt nicht mit dem Passwort überein."));
		// An address at localhost is refused as invalid.
		body = register(user, user + "@localhost", "pw1", "pw1");
		assertTrue(body, body.contains("Die angegebene E-Mail-Adresse ist ungültig."));
		// the sample user's name and address are taken
		body = register("joomla", user + "@example.com", "pw1", "pw1");
		assertTrue(body, body.contains("Der Benutzername existiert bereits."));
		body = register(user, "joomla@example.com", "pw1", "pw1");
		assertTrue(body, body.contains("Diese E-Mail-Adresse existiert bereits."));

		// A wrong code for an existing address is refused and must leave nobody logged in.
		body = WebappTestSupport.getBody(PAGE + "?confirmMail=joomla%40example.com&confirmCode=0123");
		assertTrue(body, body.contains("Falscher Bestätigungscode."));
		assertFalse(WebappTestSupport.getBody("/xhtml/login.jsf").contains("Logged in as"));
	}
}
