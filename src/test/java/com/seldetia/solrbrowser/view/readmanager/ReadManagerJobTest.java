package com.seldetia.solrbrowser.view.readmanager;

import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/**
 * The read manager page puts a sample document on its list (title from the document details) and
 * shows a listed document on the left side.
 */
public class ReadManagerJobTest {

	@Test
	public void addedDocumentIsListedAndShownLeft() throws Exception {
		String added = getBody("/xhtml/user/readmanager.jsf?action=add&docId=docs/firstaid/reporting.html");
		assertTrue(added, added.contains("<a href=\"readmanager.jsf?left=docs/firstaid/reporting.html\">"));

		String left = getBody("/xhtml/user/readmanager.jsf?left=docs/firstaid/reporting.html");
		assertTrue(left, left.contains("<iframe id=\"left\" src=\"/solrbrowser/docs/firstaid/reporting.html\""));
	}

}
