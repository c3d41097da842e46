/*
 * Checks that a start parameter on a page is turned into a redirect whose target depends on login
 * state, using the same session for both steps.
 */
package com.torsanex.solrbrowser.control.paramresponder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.start.WebappTestSupport.Response;

import org.junit.After;
import org.junit.Test;

/**
 * Deep links of the customer extension: ParamResponderFilter hands the parameter "start" to
 * deeplinkParamResponder, which sends logged-in users to the page and others to /noAccess.html.
 */
public class DeeplinkJobTest {

	/**
	 * Runs after each test, so the shared session never stays logged in for later tests.
	 */
	@After
	public void logout() throws Exception {
		WebappTestSupport.get("/xhtml/login.jsf?logout=true");
	}

	@Test
	public void deepLinkNeedsALogin() throws Exception {
		// Also called at the start, since an earlier test may have left the session logged in.
		logout();
		Response refused = WebappTestSupport.get("/xhtml/index.jsf?start=document.jsf%3FdocId%3Ddocs/fire/extinguishers.html");
		assertEquals(refused.toString(), 302, refused.status);
		assertTrue(refused.location, refused.location.endsWith("/solrbrowser/noAccess.html"));

		WebappTestSupport.post("/xhtml/login.jsf", "username=demo&password=demo", "application/x-www-form-urlencoded");
		// The start value is URL-encoded: %3F and %3D decode to ? and =. So the target becomes
		// document.jsf?docId=docs/fire/extinguishers.html below /xhtml/, with event=navigation
		// added to it.
		Response followed = WebappTestSupport.get("/xhtml/index.jsf?start=document.jsf%3FdocId%3Ddocs/fire/extinguishers.html");
		assertEquals(followed.toString(), 302, followed.status);
		assertTrue(followed.location, followed.location.contains("/xhtml/document.jsf?docId=docs/fire/extinguishers.html"));
		assertTrue(followed.location, followed.location.contains("event=navigation"));
	}
}
