package com.seldetia.solrbrowser.view.dochistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * Opening a document through the history page records it (title from the tree) at the top of the
 * viewed-documents list.
 */
public class DocumentViewHistoryJobTest {

	@Test
	public void openedDocumentIsInTheHistory() throws Exception {
		get("/xhtml/user/history.jsf?docId=docs/firstaid/kit.html&alias=kit");
		String history = get("/xhtml/user/history.jsf?docId=docs/fire/extinguishers.html&alias=extinguishers");
		String list = history.substring(history.indexOf("id=\"viewhistory\""));
		int newest = list.indexOf("docId=docs/fire/extinguishers.html\">1.1 Fire Extinguishers</a>");
		assertTrue(history, newest > 0);
		int older = list.indexOf("docId=docs/firstaid/kit.html\"");
		assertTrue(history, older > newest);
	}

	private static String get(String path) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get(path);
		assertEquals(response.toString(), 200, response.status);
		return response.body;
	}
}
