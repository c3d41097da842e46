package com.seldetia.solrbrowser.view.searchhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/**
 * A search recorded by the search history page shows up in both history lists (searchHistoryBB and
 * searchHistoryListBB), newest first; searching a term again moves it to the top, not twice.
 */
public class SearchHistoryJobTest {

	@Test
	public void searchesAreListedNewestFirstWithoutRepeats() throws Exception {
		getBody("/xhtml/user/searchhistory.jsf?event=newsearch&search=gauge");
		getBody("/xhtml/user/searchhistory.jsf?event=newsearch&search=assembly");
		String page = getBody("/xhtml/user/searchhistory.jsf?event=newsearch&search=gauge");

		// The history list is the part between the searchhistory and searchlist ids; the search
		// list runs from its id to the end of the page.
		String history = page.substring(page.indexOf("id=\"searchhistory\""), page.indexOf("id=\"searchlist\""));
		int gauge = history.indexOf(">Search term: gauge</a>");
		// gauge > 0 shows it was found; coming before assembly shows that repeating the search
		// moved it to the top.
		assertTrue(history, gauge > 0 && gauge < history.indexOf(">Search term: assembly</a>"));
		// Equal first and last positions mean gauge is listed only once.
		assertEquals(history, gauge, history.lastIndexOf(">Search term: gauge</a>"));

		String list = page.substring(page.indexOf("id=\"searchlist\""));
		assertTrue(list, list.contains("<a href=\"../index.jsf?search=assembly\">assembly</a>"));
	}

}
