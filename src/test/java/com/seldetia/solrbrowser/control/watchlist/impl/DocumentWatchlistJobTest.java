package com.seldetia.solrbrowser.control.watchlist.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/**
 * The watchlist page adds a sample document (title from the tree node of its alias) and lists it;
 * adding the same document again keeps a single entry.
 */
public class DocumentWatchlistJobTest {

	/**
	 * The link text is the title of the tree node, and the ampersand appears escaped as &amp; in
	 * the page markup.
	 */
	private static final String ENTRY = "<a href=\"../document.jsf?event=navigation&amp;docId=docs/fire/evacuation.html\">1.2 Evacuation Plan</a>";

	@Test
	public void addedDocumentIsListedOnce() throws Exception {
		String add = "/xhtml/user/watchlist.jsf?action=add&alias=evacuation&docId=docs/fire/evacuation.html";
		String first = getBody(add);
		assertTrue(first, first.contains(ENTRY));

		String second = getBody(add);
		// The first and last match sit at the same position, so the second add did not list the
		// entry twice.
		assertEquals(second, second.indexOf(ENTRY), second.lastIndexOf(ENTRY));
	}

}
