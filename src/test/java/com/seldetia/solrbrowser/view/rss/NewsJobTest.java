package com.seldetia.solrbrowser.view.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * News page (xhtml/extras/news.xhtml): items of the sample feed listed in RSS_LINK_FILE and the newest
 * documents of UpToDateBB (bean upToDateDocsController with emptyFTSSearchController).
 */
public class NewsJobTest {

	@Test
	public void showsFeedItemsAndNewestDocuments() throws Exception {
		WebappTestSupport.loginDemo();
		WebappTestSupport.Response response = WebappTestSupport.get("/xhtml/extras/news.jsf");
		assertEquals(response.toString(), 200, response.status);
		String page = response.body;
		// The feed item's title is the link text, and its description follows directly after the
		// link.
		assertTrue(page, page.contains(">Evacuation plan revised</a> New assembly point behind the car park."));
		assertTrue(page, page.contains(">Extinguishers checked</a>"));
		// UPTODATEDOCS_HIT_NUMBER=3 of the four sample documents
		assertTrue(page, page.contains("3 new"));
		// The newest documents link to the document page by docId; extinguishers.html is among the
		// three shown.
		assertTrue(page, page.contains("docId=docs/fire/extinguishers.html"));
	}
}
