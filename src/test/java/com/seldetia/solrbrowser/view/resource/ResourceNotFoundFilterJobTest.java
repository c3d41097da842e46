/*
 * Requests the document page for a docId that has no document and expects the not-found text in
 * the body, without checking the status code.
 */
package com.seldetia.solrbrowser.view.resource;

import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * ResourceNotFoundFilter (bean resourceNotFoundRedirectHandler) on the document page.
 */
public class ResourceNotFoundFilterJobTest {

	@Test
	public void unknownDocumentShowsTheNotFoundPage() throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get("/xhtml/document.jsf?event=navigation&docId=docs/fire/nosuchdoc.html");
		assertTrue(response.toString(), response.body.contains("The requested document does not exist."));
	}
}
