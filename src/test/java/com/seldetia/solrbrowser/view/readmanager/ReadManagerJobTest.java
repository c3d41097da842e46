package com.seldetia.solrbrowser.view.readmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * The read manager page puts a sample document on its list (title from the document details) and
 * shows a listed document on the left side; of two listed documents one is removed.
 */
public class ReadManagerJobTest {

	@Test
	public void addedDocumentIsListedAndShownLeft() throws Exception {
		String added = getBody("/xhtml/user/readmanager.jsf?action=add&docId=docs/firstaid/reporting.html");
		// The list entry links to the document on the left side.
		assertTrue(added, added.contains("<a href=\"readmanager.jsf?left=docs/firstaid/reporting.html\">"));

		String left = getBody("/xhtml/user/readmanager.jsf?left=docs/firstaid/reporting.html");
		// The left frame loads the document from the webapp's own docs path.
		assertTrue(left, left.contains("<iframe id=\"left\" src=\"/solrbrowser/docs/firstaid/reporting.html\""));
	}

	@Test
	public void removedDocumentLeavesTheOtherListed() throws Exception {
		// A new session, so the list holds only the two documents added here.
		WebappTestSupport.newSession();
		getBody("/xhtml/user/readmanager.jsf?action=add&docId=docs/firstaid/reporting.html");
		String list = getBody("/xhtml/user/readmanager.jsf?action=add&docId=docs/fire/extinguishers.html");
		assertTrue(list, list.contains(">Fire Extinguishers</a> <a href=\"readmanager.jsf?action=remove&amp;docId=docs/fire/extinguishers.html\">remove</a>"));

		list = getBody("/xhtml/user/readmanager.jsf?action=remove&docId=docs/fire/extinguishers.html");
		assertFalse(list, list.contains("Fire Extinguishers"));
		// The remaining document keeps its left link.
		assertTrue(list, list.contains("<a href=\"readmanager.jsf?left=docs/firstaid/reporting.html\">"));
	}

}
