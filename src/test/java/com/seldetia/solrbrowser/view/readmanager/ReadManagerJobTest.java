package com.seldetia.solrbrowser.view.readmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * The read manager page puts a sample document on its list (title from the document details) and
 * shows a listed document on the left side.
 */
public class ReadManagerJobTest {

	@Test
	public void addedDocumentIsListedAndShownLeft() throws Exception {
		String added = get("/xhtml/user/readmanager.jsf?action=add&docId=docs/firstaid/reporting.html");
		assertTrue(added, added.contains("<a href=\"readmanager.jsf?left=docs/firstaid/reporting.html\">"));

		String left = get("/xhtml/user/readmanager.jsf?left=docs/firstaid/reporting.html");
		assertTrue(left, left.contains("<iframe id=\"left\" src=\"/solrbrowser/docs/firstaid/reporting.html\""));
	}

	private static String get(String path) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get(path);
		assertEquals(response.toString(), 200, response.status);
		return response.body;
	}
}
