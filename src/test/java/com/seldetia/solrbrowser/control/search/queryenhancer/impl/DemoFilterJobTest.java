package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * The search page through demoFilterQueryEnhancer: a user who is not logged in finds the demo documents of the
 * sample data (chapter 1), a logged-in user all six (the
 * two versions of the recovery position counted).
 */
public class DemoFilterJobTest {

	@Test
	public void anonymousSearchListsDemoDocumentsOnly() throws Exception {
		// A fresh session, so nobody is logged in.
		WebappTestSupport.newSession();
		String hitlist = WebappTestSupport.getBody("/xhtml/index.jsf?event=newsearch&search=");
		assertTrue(hitlist, hitlist.contains("2 hits") && hitlist.contains("docId=docs/fire/evacuation.html"));
		assertFalse(hitlist, hitlist.contains("docs/firstaid/"));

		WebappTestSupport.loginDemo();
		hitlist = WebappTestSupport.getBody("/xhtml/index.jsf?event=newsearch&search=");
		// Six hits: the two versions of the recovery position count separately.
		assertTrue(hitlist, hitlist.contains("6 hits") && hitlist.contains("docs/firstaid/"));
	}
}
