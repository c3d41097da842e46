package com.seldetia.solrbrowser.view.tree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.start.WebappTestSupport.Response;

import org.junit.Test;

/**
 * Jobs 5 and 6 on the document page: the tree (TreeBB with the componentsComposite templates),
 * the body from the resource servlet and the 003 outlook tabs.
 */
public class DocumentPageJobTest {

	@Test
	public void documentPageShowsTreeBodyAndTabs() throws Exception {
		// alias selects the tree entry marked as current; docId selects the body.
		String page = getBody("/xhtml/document.jsf?event=navigation&alias=extinguishers&docId=docs/fire/extinguishers.html");
		// tree: root, both chapters, the opened chapter's documents, the current entry marked
		assertTrue(page, page.contains(">Workplace Safety Handbook</a>"));
		assertTrue(page, page.contains(">1 Fire Safety</a>"));
		assertTrue(page, page.contains(">2 First Aid</a>"));
		// The id of the current entry is tree_ followed by the alias.
		assertTrue(page, page.contains("class=\"treeNode leaf current\" id=\"tree_extinguishers\""));
		// The opened chapter also lists its other documents.
		assertTrue(page, page.contains(">1.2 Evacuation Plan</a>"));
		// body in the 003 outlook (shi: tags rendered as components, with their resources); the
		// document tab is open by default, the further documents tab is closed
		assertTrue(page, page.contains("src=\"/solrbrowser/docs/fire/extinguishers.html\""));
		assertTrue(page, page.contains("<div id=\"docTabs\" class=\"outlookDiv\">"));
		assertTrue(page, page.contains("<div class='thead-value'>Further documents</div>"));
		assertTrue(page, page.contains("/javax.faces.resource/shiTag.css.jsf"));
		assertTrue(page, page.contains("/javax.faces.resource/shiTag.js.jsf"));
		// No raw shi: tag may reach the page; every one must have been rendered.
		assertFalse(page, page.contains("<shi:"));
		// The tab item list appears only when the further documents tab is open.
		assertFalse(page, page.contains("<ul id=\"docTabItems\">"));
	}

	@Test
	public void clickedTabOpensItsBodyOnly() throws Exception {
		String base = "/xhtml/document.jsf?event=navigation&alias=extinguishers&docId=docs/fire/extinguishers.html&clickedTab=";
		try {
			String page = getBody(base + "furtherDocumentsTab");
			assertTrue(page, page.contains("<ul id=\"docTabItems\">"));
			// With the further documents tab open, the document body is left out.
			assertFalse(page, page.contains("src=\"/solrbrowser/docs/fire/extinguishers.html\""));
		} finally {
			// the open tab is kept in the session the other tests share
			getBody(base + "documentTab");
		}
	}

	@Test
	public void openedDocumentsAreClosableTabs() throws Exception {
		// A session of its own, so the opened tabs are exactly these two.
		WebappTestSupport.newSession();
		getBody("/xhtml/document.jsf?event=navigation&docId=docs/fire/extinguishers.html");
		String page = getBody("/xhtml/document.jsf?event=navigation&docId=docs/firstaid/kit.html");
		assertTrue(page, page.contains(">Fire Extinguishers</a>"));
		// The most recently opened document is the current tab; the earlier one remains as a tab.
		assertTrue(page, page.contains("<li class=\"current\"><a href=\"document.jsf?event=navigation&amp;docId=docs/firstaid/kit.html\">First Aid Kit</a>"));

		// closing the current tab opens the one before it
		Response closed = WebappTestSupport.get("/xhtml/document.jsf?closeDocID=docs/firstaid/kit.html");
		// The redirect names the remaining document, with its docId URL-encoded.
		assertTrue(closed.toString(), closed.status == 302 && closed.location.endsWith("docId=docs%2Ffire%2Fextinguishers.html"));
		page = getBody("/xhtml/document.jsf?event=navigation&docId=docs/fire/extinguishers.html");
		assertTrue(page, page.contains("<li class=\"current\"><a href=\"document.jsf?event=navigation&amp;docId=docs/fire/extinguishers.html\">Fire Extinguishers</a>"));
		// After closing, the kit's tab is gone.
		assertFalse(page, page.contains("First Aid Kit</a>"));
	}

}
