/*
 * Registers users by submitting the register page's JSF form through WebappTestSupport.submit,
 * naming the form, the submit button and the field values. It then checks the redirect, the
 * logged-in state, the password hint page and the refusal messages. Each user name carries the
 * current time in milliseconds, so new runs do not hit names already in the registration file. The
 * After method logs out, so no session carries over between tests.
 */
package com.seldetia.solrbrowser.view.authenticate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.start.WebappTestSupport.Response;

import org.junit.After;
import org.junit.Test;

/**
 * Registration on xhtml/auth/register.xhtml (userRegisterBB, text-file register): the new user is
 * written to the registration file and logged in; xhtml/auth/passwordHint.xhtml shows the hint given there.
 */
public class UserRegisterJobTest {

	@After
	public void logout() throws Exception {
		WebappTestSupport.get("/xhtml/login.jsf?logout=true");
	}

	/**
	 * Every registration gives the same hint, "my hint", which the hint test looks for.
	 */
	private static Response register(String user, String password, String confirm) throws Exception {
		return WebappTestSupport.submit("/xhtml/auth/register.jsf", "register", "register:submit", "register:userName", user,
				"register:userPwd", password, "register:userPwdConfirm", confirm, "register:userQuestion", "my hint");
	}

	@Test
	public void registeredUserIsLoggedIn() throws Exception {
		String user = "reg" + System.currentTimeMillis();
		// A matching password and confirmation of seven characters pass both checks that the
		// refused registrations exercise.
		Response registered = register(user, "secret1", "secret1");
		// A successful registration answers with a 302 redirect to the login page.
		assertEquals(registered.toString(), 302, registered.status);
		assertTrue(registered.location, registered.location.endsWith("/xhtml/login.jsf"));
		assertTrue(WebappTestSupport.get("/xhtml/login.jsf").body.contains("Logged in as " + user + "."));
	}

	@Test
	public void hintPageShowsTheHintGivenAtTheRegistration() throws Exception {
		String user = "reg" + System.currentTimeMillis() + "h";
		assertEquals(302, register(user, "secret1", "secret1").status);
		logout();
		String hint = WebappTestSupport.getBody("/xhtml/auth/passwordHint.jsf?userName=" + user);
		assertTrue(hint, hint.contains("Password hint of " + user + ": my hint"));

		// The appended x makes a name that was never registered.
		String unknown = WebappTestSupport.getBody("/xhtml/auth/passwordHint.jsf?userName=" + user + "x");
		assertTrue(unknown, unknown.contains("No password hint for this user name."));
		assertFalse(unknown, unknown.contains("Password hint of"));
	}

	@Test
	public void refusedRegistrations() throws Exception {
		String user = "reg" + System.currentTimeMillis() + "x";
		Response mismatch = register(user, "secret1", "secret2");
		assertTrue(mismatch.body, mismatch.body.contains("Das Passwort stimmt nicht mit der Passwortbestätigung überein"));

		Response tooShort = register(user, "ab", "ab");
		assertTrue(tooShort.body, tooShort.body.contains("mindestens drei Zeichen"));
		// Neither refused attempt logged anyone in.
		assertFalse(WebappTestSupport.get("/xhtml/login.jsf").body.contains("Logged in as"));

		// a name is registered once only (compared ignoring case; the sample user demo is in another file)
		assertEquals(302, register(user, "secret1", "secret1").status);
		logout();
		Response again = register(user.toUpperCase(), "secret1", "secret1");
		assertTrue(again.body, again.body.contains("ist schon vorhanden"));
	}
}
