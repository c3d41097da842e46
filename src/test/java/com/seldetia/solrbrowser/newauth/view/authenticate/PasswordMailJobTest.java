/*
 * Posts user names to the password-mail page of the running webapp and checks the page message
 * and, for a known user, the mail received by the tests' mail server.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

/**
 * Password mail on xhtml/auth/password.xhtml (passwordBean, passwordMailController with the text-file and SQL user
 * finders): the password of the SQL sample user reaches its address at the tests' GreenMail.
 */
public class PasswordMailJobTest {

	/**
	 * Posts the form with the name URL-encoded and returns the page body for message checks.
	 */
	private static String send(String username) throws Exception {
		return WebappTestSupport.post("/xhtml/auth/password.jsf", "username=" + WebappTestSupport.enc(username),
				"application/x-www-form-urlencoded").body;
	}

	@Test
	public void passwordMailArrives() throws Exception {
		// Counting earlier mails first lets the test pass when earlier tests or runs already
		// mailed this address; the new mail is expected at index before.
		int before = WebappTestSupport.mail().getReceivedMessagesForDomain("sample@example.org").length;
		String sent = send("sample");
		assertTrue(sent, sent.contains("E-Mail wurde erfolgreich versendet."));
		MimeMessage[] mails = WebappTestSupport.mail().getReceivedMessagesForDomain("sample@example.org");
		assertTrue(mails.length == before + 1);
		// The mail is multipart, and its first part holds the text with the password.
		String text = (String) ((MimeMultipart) mails[before].getContent()).getBodyPart(0).getContent();
		assertTrue(text, text.contains("Your password: sample"));
	}

	@Test
	public void emptyAndUnknownUserAreRefused() throws Exception {
		String empty = send("");
		assertTrue(empty, empty.contains("Bitte geben Sie einen Benutzernamen an."));
		// A clock-based name makes sure no such user exists.
		String unknown = send("nobody" + System.currentTimeMillis());
		assertTrue(unknown, unknown.contains("Benutzername nicht gefunden."));
	}
}
