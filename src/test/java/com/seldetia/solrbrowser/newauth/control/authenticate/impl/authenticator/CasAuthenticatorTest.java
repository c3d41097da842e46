/*
 * Tests how CasAuthenticator builds a User from a CAS assertion, and what state it is left in
 * after logout. The principal's attributes become typed auth infos: strings, a list, an integer
 * parsed from text and a boolean parsed from text.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringListAuthInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jasig.cas.client.authentication.AttributePrincipalImpl;
import org.jasig.cas.client.validation.AssertionImpl;
import org.junit.Test;

public class CasAuthenticatorTest {

	@Test
	public void buildsLoggedInUserFromAssertionAttributes() {
		Map<String, Object> attributes = new HashMap<>();
		attributes.put("EMAIL", "jane@example.org");
		attributes.put("USERGROUPS", Arrays.asList("tax", "law"));
		attributes.put("LICENSECOUNT", "3");
		attributes.put("IS_ADMIN", "true");
		attributes.put("department", "ignored");
		AssertionImpl assertion = new AssertionImpl(new AttributePrincipalImpl("jane", attributes));

		CasAuthenticator auth = new CasAuthenticator();
		User user = auth.createUserWithAuthInfo(assertion, "ST-1");

		assertEquals("jane", user.getUserId());
		// The principal name serves as both the user id and the login name.
		assertEquals("jane", user.getAuthInfos().get(StringAuthInfo.LOGIN_NAME));
		assertEquals("jane@example.org", user.getAuthInfos().get(StringAuthInfo.EMAIL));
		assertEquals(Arrays.asList("tax", "law"), user.getAuthInfos().get(StringListAuthInfo.USERGROUPS));
		// The count arrives as the string 3 and is expected as the Integer 3.
		assertEquals(Integer.valueOf(3), user.getAuthInfos().get(IntAuthInfo.LICENSECOUNT));
		assertTrue(user.getAuthInfos().get(BoolAuthInfo.IS_ADMIN));
		assertTrue(user.getAuthInfos().get(BoolAuthInfo.LOGGEDIN));
		// The same name looked up as a string auth info gives null, so the value is stored only
		// under its typed info.
		assertNull(user.getAuthInfos().get(StringAuthInfo.LICENSECOUNT));
	}

	@Test
	public void logoutStopsTheAutomaticCasRedirect() {
		CasAuthenticator auth = new CasAuthenticator();
		// The authenticator starts logged in so that the logout visibly clears the flag.
		auth.setLoggedIn(true);
		auth.onLogout(null, LogoutReason.USER_TRIGGERED);
		assertFalse(auth.isLoggedIn());
		// After logout the authenticator counts as already gatewayed and the gateway is off.
		assertTrue(auth.getWasGatewayed());
		assertFalse(auth.getGateway());
	}
}
