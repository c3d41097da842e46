/*
 * Searches once on the search page, then opens the history page and checks each of its two lists
 * for the term.
 */
package com.seldetia.solrbrowser.view.searchhistory;

import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/**
 * A search on the search page (xhtml/index.jsf) is recorded in both search history lists.
 */
public class SearchPageHistoryJobTest {

	@Test
	public void searchOnTheSearchPageIsRecorded() throws Exception {
		getBody("/xhtml/index.jsf?event=newsearch&search=nozzle");
		String page = getBody("/xhtml/user/searchhistory.jsf");
		// The history list is the text between the searchhistory and searchlist ids, and
		// everything after searchlist is the search list.
		String history = page.substring(page.indexOf("id=\"searchhistory\""), page.indexOf("id=\"searchlist\""));
		assertTrue(history, history.contains(">Search term: nozzle</a>"));
		String list = page.substring(page.indexOf("id=\"searchlist\""));
		assertTrue(list, list.contains(">nozzle</a>"));
	}

}
