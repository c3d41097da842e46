/*
 * Fetches one document through the /docsv2 path and checks both the 200 status and the document's
 * heading in the body.
 */
package com.seldetia.solrbrowser.view.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * ResourceServerServletV2 (/docsv2/*, beans resourceController, modelFacade): a document file of the ddb core.
 */
public class ResourceServerServletV2JobTest {

	@Test
	public void servesTheDocumentFile() throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get("/docsv2/docs/fire/extinguishers.html");
		// response.toString() is the failure message, so a wrong status reports the whole answer.
		assertEquals(response.toString(), 200, response.status);
		assertTrue(response.toString(), response.body.contains("<h1>Fire Extinguishers</h1>"));
	}
}
