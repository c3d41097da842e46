/*
 * Checks that the analytics page answers 200 and lists the configured tracker solrbrowser.
 */
package com.seldetia.solrbrowser.view.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * Analytics through xhtml/extras/analytics.xhtml: the trackers of ANALYTICS_TRACKERS.
 */
public class AnalyticsJobTest {

	@Test
	public void pageNamesTheConfiguredTrackers() throws Exception {
		WebappTestSupport.Response page = WebappTestSupport.get("/xhtml/extras/analytics.jsf");
		// The response's toString is the failure message, so a wrong status shows the whole
		// response.
		assertEquals(page.toString(), 200, page.status);
		assertTrue(page.body, page.body.contains("<li>solrbrowser</li>"));
	}
}
