package com.seldetia.solrbrowser.newauth.control.period.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * The trial period in force (periodController, periodAuthorizer): without a decodable expire code the period
 * TEST_PERIOD applies; the search page of a new session shows its days left and does not offer the print
 * manager it withholds, while search and reading stay open.
 */
public class TrialPeriodJobTest {

	@Test
	public void trialWithholdsThePrintManagerOnly() throws Exception {
		// A new session, so no login or period state from another test is carried in by cookies.
		WebappTestSupport.newSession();
		String page = WebappTestSupport.getBody("/xhtml/index.jsf?event=newsearch&search=evacuation");
		// "(?s)" lets ".*" cross the page's line breaks. Any number of days is accepted, so the
		// test does not depend on when it runs.
		assertTrue(page, page.matches("(?s).*<p id=\"period\">Trial period: [0-9]+ days left</p>.*"));
		assertFalse(page, page.contains("id=\"printmanager\""));
		assertTrue(page, page.contains("docId=docs/fire/evacuation.html\">Evacuation Plan</a>"));
		assertTrue(WebappTestSupport.getBody("/docs/fire/evacuation.html").contains("<h1>Evacuation Plan</h1>"));
	}
}
