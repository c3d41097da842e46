package com.seldetia.solrbrowser.view.locationhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * LocationHistoryFilter (mapped to *.jsf) records visited pages; the back link names the last
 * recorded page with browserBack=true, pages of LOCATION_HISTORY_EXCLUDES (history.jsf) are not
 * recorded, and following the back link pops that page.
 */
public class LocationHistoryJobTest {

	@Test
	public void backLinkNamesTheLastPageAndPopsIt() throws Exception {
		get("/xhtml/user/watchlist.jsf?step=one");
		get("/xhtml/user/watchlist.jsf?step=two");
		String history = get("/xhtml/user/history.jsf");
		assertTrue(history, history.contains("id=\"back\" href=\"/solrbrowser/xhtml/user/watchlist.jsf?step=two&amp;browserBack=true\""));

		get("/xhtml/user/watchlist.jsf?step=two&browserBack=true");
		history = get("/xhtml/user/history.jsf");
		assertTrue(history, history.contains("id=\"back\" href=\"/solrbrowser/xhtml/user/watchlist.jsf?step=one&amp;browserBack=true\""));
	}

	private static String get(String path) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get(path);
		assertEquals(response.toString(), 200, response.status);
		return response.body;
	}
}
