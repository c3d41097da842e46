package com.seldetia.solrbrowser.view.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * ResourceNotFoundFilter (bean resourceNotFoundRedirectHandler) on the document page, and the
 * HighlightingManipulator pipeline of the resource servlet.
 */
public class ResourceNotFoundFilterJobTest {

	@Test
	public void unknownDocumentShowsTheNotFoundPage() throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get("/xhtml/document.jsf?event=navigation&docId=docs/fire/nosuchdoc.html");
		System.out.println("RNF " + response);
		System.out.println("RNF404 " + WebappTestSupport.get("/xhtml/404.jsf"));
		assertTrue(response.toString(), response.body.contains("The requested document does not exist."));
	}
}
