/*
 * Exercises self-service user management through the webapp's forms: requesting a confirmation
 * mail, registering with the mailed link and a registration code, renewing an expiry, changing a
 * password and adding a sub-user. Mails are read back from the test mail server and the
 * confirmation link is parsed out of their text. Rows set up directly with SQL, and those the
 * tests create, are deleted after each test by the run prefix. Every test starts in a new session
 * and ends logged out.
 */
package com.seldetia.solrbrowser.newauth.view.usermanagement;

import static com.seldetia.solrbrowser.start.WebappTestSupport.get;
import static com.seldetia.solrbrowser.start.WebappTestSupport.login;
import static com.seldetia.solrbrowser.start.WebappTestSupport.submit;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.util.impl.SqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * E-mail registration, user data, sub-users and expiry renewal (emailRegistrationBB over userDataController and the
 * database "solrbrowser") on xhtml/auth/emailRegistration.xhtml and userData.xhtml, the renewal also on xhtml/login.xhtml for a
 * user refused as expired; the mails reach the tests' GreenMail.
 * Each run uses new names and deletes what it created.
 */
public class EmailRegistrationJobTest {

	private static final String REGISTRATION = "/xhtml/auth/emailRegistration.jsf";
	private static final String USER_DATA = "/xhtml/auth/userData.jsf";
	private static final String LOGIN = "/xhtml/login.jsf";
	/**
	 * Group 1 is the path below the webapp, group 2 the confirmMail value and group 3 the numeric
	 * confirmCode; register posts all three back, and group 1 alone is opened to confirm a changed
	 * address.
	 */
	private static final Pattern LINK = Pattern.compile("/solrbrowser(/xhtml/auth/emailRegistration\\.jsf\\?confirmMail=([^&]+)&confirmCode=(\\d+)\\S*)");

	/**
	 * A clock-based prefix; JUnit 4 creates a new instance for each test, so each test gets its
	 * own names, and cleanUp deletes by this prefix with LIKE.
	 */
	private final String run = "t" + System.currentTimeMillis();

	@Before
	public void newSession() throws Exception {
		WebappTestSupport.mail();
		WebappTestSupport.newSession();
	}

	@After
	public void cleanUp() throws Exception {
		WebappTestSupport.get("/xhtml/login.jsf?logout=true");
		sql("DELETE FROM USERDATA WHERE uniqueUserId LIKE ?", run + "%");
		sql("DELETE FROM SUBUSERS WHERE loginName LIKE ?", run + "%");
		sql("DELETE FROM MAILSTOCONFIRM WHERE email LIKE ?", run + "%");
		sql("DELETE FROM REGISTRATIONCODES WHERE registrationCode LIKE ?", run + "%");
		// Sets the sample user's licCount back to 5 so every test starts from that value.
		sql("UPDATE SUBUSERS SET licCount = 5 WHERE loginName = ?", "sample");
	}

	/**
	 * Runs one statement with a single string parameter on a new connection built from the
	 * webapp's settings; try-with-resources closes the statement and the connection even on
	 * failure.
	 */
	private static void sql(String statement, String value) throws Exception {
		try (Connection con = SqlUtil.getConnection(WebappTestSupport.settings(), null);
				PreparedStatement st = con.prepareStatement(statement)) {
			st.setString(1, value);
			st.executeUpdate();
		}
	}

	/** Sends the confirmation mail to a new address and returns the link of the mail (path below the webapp). */
	private static Matcher confirmationLink(String email) throws Exception {
		String sent = submit(REGISTRATION, "email", "email:submit", "email:email", email).body;
		assertTrue(sent, sent.contains("Es wurde eine E-Mail an die angegebene Adresse versendet."));
		return linkOfLastMail(email);
	}

	private static Matcher linkOfLastMail(String email) throws Exception {
		MimeMessage[] mails = WebappTestSupport.mail().getReceivedMessagesForDomain(email);
		assertTrue(email, mails.length > 0);
		// The last mail is used, since earlier steps may have mailed the same address.
		String text = (String) ((MimeMultipart) mails[mails.length - 1].getContent()).getBodyPart(0).getContent();
		Matcher link = LINK.matcher(text);
		assertTrue(text, link.find());
		return link;
	}

	private static String register(Matcher link, String code, String password) throws Exception {
		// The link's path is the form target, its confirmMail and confirmCode are posted again as
		// fields, and the password is sent twice for the confirmation field.
		return submit(link.group(1), "register", "register:submit", "confirmMail", link.group(2), "confirmCode", link.group(3),
				"register:registrationCode", code, "register:password", password, "register:passwordConfirm", password).body;
	}


	@Test
	public void newUserRegistersWithCodeAndConfirmedMailAndEditsUserData() throws Exception {
		String email = run + "@example.org";
		// L-WELCOME is used in several tests and runs, so it has to be accepted again and again.
		String registered = register(confirmationLink(email), "L-WELCOME", "secret1");
		assertTrue(registered, registered.contains("Registrierung erfolgreich abgeschlossen."));
		// the confirmation (confirmMail, confirmCode) of the registration logged the new user in
		assertTrue(get("/xhtml/login.jsf").body.contains("Logged in as " + email + "."));

		// expiry renewal with a registration code; the user logs in again
		String invalid = submit(USER_DATA, "renew", "renew:submit", "renew:registrationCode", "").body;
		// An empty code is refused as invalid.
		assertTrue(invalid, invalid.contains("Ungültiger Registrierungscode."));
		String renewed = submit(USER_DATA, "renew", "renew:submit", "renew:registrationCode", "L-WELCOME",
				"redirectOnLogout", "false").body;
		assertTrue(renewed, renewed.contains("Registrierungscode erfolgreich gesetzt."));
		// A successful renewal ends the session; the next login reads the renewed user.
		assertFalse(get("/xhtml/login.jsf").body.contains("Logged in as"));
		assertTrue(login(email, "secret1").contains("Logged in as " + email + "."));

		// user data: a new password
		submit(USER_DATA, "edit", "edit:show");
		// Empty password fields are refused with the all-fields message.
		String empty = submit(USER_DATA, "edit", "edit:save", "edit:email", email, "edit:password", "", "edit:passwordConfirm", "").body;
		assertTrue(empty, empty.contains("Bitte füllen Sie alle Felder aus."));
		String saved = submit(USER_DATA, "edit", "edit:save", "edit:email", email, "edit:password", "secret2",
				"edit:passwordConfirm", "secret2").body;
		assertTrue(saved, saved.contains("Passwort wurde erfolgreich geändert."));
		WebappTestSupport.get("/xhtml/login.jsf?logout=true");
		assertTrue(login(email, "secret2").contains("Logged in as " + email + "."));
	}

	@Test
	public void userRefusedAsExpiredRenewsOnTheLoginPageAndLogsIn() throws Exception {
		// a copy of the sample user expired, so that the sample stays expired
		String user = run + "expired";
		// The USERDATA copy keeps the customer, licence total, expiry and codes of 'expired'. The
		// SUBUSERS insert then joins the new row with the sample's login row, so the copy gets the
		// same password and licence data but its own mail address.
		sql("INSERT INTO USERDATA (uniqueUserId, customerId, totalLicCount, expireDate, regCodeString) SELECT ?, customerId,"
				+ " totalLicCount, expireDate, regCodeString FROM USERDATA WHERE uniqueUserId = 'expired'", user);
		sql("INSERT INTO SUBUSERS (userDataId, loginName, email, mailConfirmed, password, mainUser, licCount) SELECT u.id,"
				+ " u.uniqueUserId, CONCAT(u.uniqueUserId, '@example.org'), s.mailConfirmed, s.password, s.mainUser, s.licCount"
				+ " FROM USERDATA u, SUBUSERS s WHERE u.uniqueUserId = ? AND s.loginName = 'expired'", user);
		String refused = login(user, "expired");
		// The refusal page offers the renewal form, which the following submits use in the same
		// session.
		assertTrue(refused, refused.contains("User is expired.") && refused.contains("renew:registrationCode"));

		String wrong = submit(LOGIN, "renew", "renew:submit", "renew:registrationCode", run + "-WRONG",
				"redirectOnLogout", "false").body;
		assertTrue(wrong, wrong.contains("Ungültiger Registrierungscode."));
		// A wrong code leaves the copy expired.
		assertFalse(login(user, "expired").contains("Logged in as"));
		String renewed = submit(LOGIN, "renew", "renew:submit", "renew:registrationCode", "L-WELCOME",
				"redirectOnLogout", "false").body;
		assertTrue(renewed, renewed.contains("Registrierungscode erfolgreich gesetzt."));
		assertTrue(login(user, "expired").contains("Logged in as " + user + "."));

		WebappTestSupport.get(LOGIN + "?logout=true");
		String sample = login("expired", "expired");
		// The original 'expired' user is still refused, showing the renewal changed only the copy.
		assertTrue(sample, sample.contains("User is expired."));
	}

	@Test
	public void emptyFieldsAndUsedSingleCodeAreRefused() throws Exception {
		String noMail = submit(REGISTRATION, "email", "email:submit", "email:email", "").body;
		assertTrue(noMail, noMail.contains("Bitte geben Sie eine E-Mail-Adresse an."));

		String code = run + "-ONCE";
		// isValid 1 and multiCode 0 make a valid single-use code, named with the run prefix so
		// that cleanUp removes it.
		sql("INSERT INTO REGISTRATIONCODES (registrationCode, isValid, multiCode, expiry) VALUES (?, 1, 0, '2099-12-31')", code);
		Matcher first = confirmationLink(run + "a@example.org");
		// An empty code is refused, and the same link is still usable for the next attempt.
		String noCode = register(first, "", "secret1");
		assertTrue(noCode, noCode.contains("Bitte füllen Sie alle Felder aus."));
		assertTrue(register(first, code, "secret1").contains("Registrierung erfolgreich abgeschlossen."));
		WebappTestSupport.get("/xhtml/login.jsf?logout=true");

		// a code that is not a multi code serves one registration only
		String again = register(confirmationLink(run + "b@example.org"), code, "secret1");
		assertTrue(again, again.contains("Dieser Registrierungscode wurde bereits verwendet."));
	}

	@Test
	public void secondCodeOfAUserWithTwoCodesIsRefusedAsUsed() throws Exception {
		// a user holding two registration codes (stored joined by "|"), neither in REGISTRATIONCODES
		String user = run + "two";
		// The codes are stored as one string, the user name with "-A" and with "-B" joined by '|';
		// registering with the second one shows that each part of the joined string counts as
		// used.
		sql("INSERT INTO USERDATA (uniqueUserId, customerId, totalLicCount, expireDate, regCodeString) SELECT u, 'C-9', 1,"
				+ " '2099-12-31', CONCAT(u, '-A|', u, '-B') FROM (SELECT ? AS u) t", user);
		sql("INSERT INTO SUBUSERS (userDataId, loginName, email, mailConfirmed, password, mainUser, licCount) SELECT id,"
				+ " uniqueUserId, CONCAT(uniqueUserId, '@example.org'), 1, 'secret1', 1, 1 FROM USERDATA WHERE uniqueUserId = ?", user);
		String again = register(confirmationLink(run + "c@example.org"), user + "-B", "secret1");
		assertTrue(again, again.contains("Dieser Registrierungscode wurde bereits verwendet."));
	}

	@Test
	public void mainUserAddsSubUserWhoLogsInAfterConfirmingTheMail() throws Exception {
		assertTrue(login("sample", "sample").contains("Logged in as sample."));
		String sub = run + "sub";
		// The form posts every row; row 0 resends the main user unchanged, so only row 1 is new.
		String[] mainRow = { "subusers:rows:0:login", "sample", "subusers:rows:0:email", "sample@example.org",
				"subusers:rows:0:password", "sample" };
		String incomplete = submit(USER_DATA, "subusers", "subusers:save", concat(mainRow, "subusers:rows:1:login", sub,
				"subusers:rows:1:email", sub + "@example.org", "subusers:rows:1:password", "")).body;
		// Rows are reported counting from 1, so row index 1 is "Benutzer 2".
		assertTrue(incomplete, incomplete.contains("Bitte füllen Sie alle Felder für Benutzer 2 aus."));
		String saved = submit(USER_DATA, "subusers", "subusers:save", concat(mainRow, "subusers:rows:1:login", sub,
				"subusers:rows:1:email", sub + "@example.org", "subusers:rows:1:password", "subpw")).body;
		assertTrue(saved, saved.contains("Es wurde eine E-Mail an die geänderten E-Mail-Adressen versendet."));

		// not before the new address is confirmed; the customer's licence count is shared by its users
		WebappTestSupport.get("/xhtml/login.jsf?logout=true");
		assertFalse(login(sub, "subpw").contains("Logged in as"));
		Matcher link = linkOfLastMail(sub + "@example.org");
		// Opening the link of the last mail confirms the new address; only then does the
		// sub-user's login succeed.
		assertTrue(get(link.group(1)).body.contains("Ihre E-Mail-Adresse wurde erfolgreich geändert."));
		assertTrue(login(sub, "subpw").contains("Logged in as " + sub + "."));
	}

	private static String[] concat(String[] first, String... more) {
		String[] all = new String[first.length + more.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(more, 0, all, first.length, more.length);
		return all;
	}
}
