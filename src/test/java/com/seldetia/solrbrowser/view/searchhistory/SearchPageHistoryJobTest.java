package com.seldetia.solrbrowser.view.searchhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * A search on the search page (xhtml/index.jsf) is recorded in both search history lists.
 */
public class SearchPageHistoryJobTest {

	@Test
	public void searchOnTheSearchPageIsRecorded() throws Exception {
		get("/xhtml/index.jsf?event=newsearch&search=nozzle");
		String page = get("/xhtml/user/searchhistory.jsf");
		String history = page.substring(page.indexOf("id=\"searchhistory\""), page.indexOf("id=\"searchlist\""));
		assertTrue(history, history.contains(">Search term: nozzle</a>"));
		String list = page.substring(page.indexOf("id=\"searchlist\""));
		assertTrue(list, list.contains(">nozzle</a>"));
	}

	private static String get(String path) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get(path);
		assertEquals(response.toString(), 200, response.status);
		return response.body;
	}
}
