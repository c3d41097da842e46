package com.seldetia.solrbrowser.view.dochistory;

import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/**
 * Opening a document through the history page records it (title from the tree) at the top of the
 * viewed-documents list.
 */
public class DocumentViewHistoryJobTest {

	@Test
	public void openedDocumentIsInTheHistory() throws Exception {
		// kit is opened first, so extinguishers is the newer entry.
		getBody("/xhtml/user/history.jsf?docId=docs/firstaid/kit.html&alias=kit");
		String history = getBody("/xhtml/user/history.jsf?docId=docs/fire/extinguishers.html&alias=extinguishers");
		String list = history.substring(history.indexOf("id=\"viewhistory\""));
		int newest = list.indexOf("docId=docs/fire/extinguishers.html\">1.1 Fire Extinguishers</a>");
		// The list text starts with its own id attribute, so a find always has an index above 0,
		// and -1 means not found.
		assertTrue(history, newest > 0);
		int older = list.indexOf("docId=docs/firstaid/kit.html\"");
		// The older entry stands after the newer one.
		assertTrue(history, older > newest);
	}

}
