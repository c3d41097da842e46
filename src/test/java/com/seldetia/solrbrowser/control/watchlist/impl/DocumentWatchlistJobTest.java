package com.seldetia.solrbrowser.control.watchlist.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * The watchlist page adds a sample document (title from the tree node of its alias) and lists it;
 * adding the same document again keeps a single entry.
 */
public class DocumentWatchlistJobTest {

	private static final String ENTRY = "<a href=\"../document.jsf?event=navigation&amp;docId=docs/fire/evacuation.html\">1.2 Evacuation Plan</a>";

	@Test
	public void addedDocumentIsListedOnce() throws Exception {
		String add = "/xhtml/user/watchlist.jsf?action=add&alias=evacuation&docId=docs/fire/evacuation.html";
		String first = get(add);
		assertTrue(first, first.contains(ENTRY));

		String second = get(add);
		assertEquals(second, second.indexOf(ENTRY), second.lastIndexOf(ENTRY));
	}

	private static String get(String path) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get(path);
		assertEquals(response.toString(), 200, response.status);
		return response.body;
	}
}
