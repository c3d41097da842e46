package com.seldetia.solrbrowser.view.locationhistory;

import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/**
 * LocationHistoryFilter (mapped to *.jsf) records visited pages; the back link names the last
 * recorded page with browserBack=true, pages of LOCATION_HISTORY_EXCLUDES (history.jsf) are not
 * recorded, and following the back link pops that page.
 */
public class LocationHistoryJobTest {

	@Test
	public void backLinkNamesTheLastPageAndPopsIt() throws Exception {
		getBody("/xhtml/user/watchlist.jsf?step=one");
		getBody("/xhtml/user/watchlist.jsf?step=two");
		// history.jsf is excluded from recording, so reading it does not make it the last page.
		String history = getBody("/xhtml/user/history.jsf");
		assertTrue(history, history.contains("id=\"back\" href=\"/solrbrowser/xhtml/user/watchlist.jsf?step=two&amp;browserBack=true\""));

		// Following the back link pops step=two, so the link then names step=one.
		getBody("/xhtml/user/watchlist.jsf?step=two&browserBack=true");
		history = getBody("/xhtml/user/history.jsf");
		assertTrue(history, history.contains("id=\"back\" href=\"/solrbrowser/xhtml/user/watchlist.jsf?step=one&amp;browserBack=true\""));
	}

}
