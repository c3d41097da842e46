package com.seldetia.solrbrowser.view.resource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/**
 * The search term of the document page is highlighted in the body the resource servlet serves
 * (HighlightingManipulator through ResourceController3's manipulator factories).
 */
public class HighlightingJobTest {

	@Test
	public void searchTermIsHighlightedInTheBody() throws Exception {
		String body = getBody("/docs/fire/evacuation.html?highlighting=true&q=assembly");
		assertTrue(body, body.contains(">Assembly</"));
		String plain = getBody("/docs/fire/evacuation.html");
		assertFalse(plain, plain.contains(">Assembly</"));

		// a hit of the hitlist passes the search term on to the document page
		String hitlist = getBody("/xhtml/index.jsf?event=newsearch&search=assembly");
		assertTrue(hitlist, hitlist.contains("href=\"document.jsf?event=navigation&amp;q=assembly&amp;docId=docs/fire/evacuation.html\""));
		String page = getBody("/xhtml/document.jsf?event=navigation&docId=docs/fire/evacuation.html&q=assembly");
		assertTrue(page, page.contains("src=\"/solrbrowser/docs/fire/evacuation.html?highlighting=true&amp;q=assembly\""));
	}

}
