package com.seldetia.solrbrowser.view.clipboardmanipulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * CitationServlet (bean citationBB, CitationController with the citation.* settings): the citation
 * of a sample document by its src.
 */
public class CitationServletJobTest {

	@Test
	public void citesTheRequestedDocuments() throws Exception {
		// the user has a document open (its body request prepares the data access)
		WebappTestSupport.get("/docs/fire/extinguishers.html");
		// docList names the documents by their src.
		WebappTestSupport.Response response = WebappTestSupport.post("/citation",
				"{\"docList\":[\"docs/fire/extinguishers.html\"]}", "application/json");
		assertEquals(response.toString(), 200, response.status);
		assertTrue(response.body, response.body.contains("\"docs/fire/extinguishers.html\""));
		// Each field comes back as an array of values, one per requested document.
		assertTrue(response.body, response.body.contains("\"zitat\":[\"Fire Extinguishers\"]"));
		assertTrue(response.body, response.body.contains("\"producttype\":[\"Guideline\"]"));
	}

	@Test
	public void bodyWithoutDocListIsRefused() throws Exception {
		// A JSON body without docList is answered with 400 and not with an empty result.
		WebappTestSupport.Response response = WebappTestSupport.post("/citation", "{}", "application/json");
		assertEquals(response.toString(), 400, response.status);
	}
}
