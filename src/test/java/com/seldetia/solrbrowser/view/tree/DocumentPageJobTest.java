package com.seldetia.solrbrowser.view.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * Jobs 5 and 6 on the document page: the tree (TreeBB with the componentsComposite templates),
 * the body from the resource servlet and the 003 outlook tabs.
 */
public class DocumentPageJobTest {

	@Test
	public void documentPageShowsTreeBodyAndTabs() throws Exception {
		String page = get("/xhtml/document.jsf?event=navigation&alias=extinguishers&docId=docs/fire/extinguishers.html");
		System.out.println(page);
		// tree: root, both chapters, the opened chapter's documents, the current entry marked
		assertTrue(page, page.contains(">Workplace Safety Handbook</a>"));
		assertTrue(page, page.contains(">1 Fire Safety</a>"));
		assertTrue(page, page.contains(">2 First Aid</a>"));
		assertTrue(page, page.contains("class=\"treeNode leaf current\" id=\"tree_extinguishers\""));
		assertTrue(page, page.contains(">1.2 Evacuation Plan</a>"));
		// body and tabs (shi:outlook from 003)
		assertTrue(page, page.contains("src=\"/solrbrowser/docs/fire/extinguishers.html\""));
		assertTrue(page, page.contains("outlookDiv"));
	}

	private static String get(String path) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get(path);
		assertEquals(response.toString(), 200, response.status);
		return response.body;
	}
}
