package com.seldetia.solrbrowser.view.autosuggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * Structured autosuggest (structuredAutosuggestBB over StructuredAutosuggestControllerImpl and
 * StructuredSuggestQueryEnhancer): the words of the sample texts that start with the typed prefix.
 */
public class StructuredAutosuggestJobTest {

	@Test
	public void pageListsTheWordsStartingWithThePrefix() throws Exception {
		String body = get("/xhtml/search/structured.jsf?search=ext");
		assertTrue(body, body.contains("<li class=\"suggest\"><a href=\"hitlist.jsf?event=newsearch&amp;search=extinguisher\">extinguisher</a></li>"));
		assertTrue(body, body.contains(">extinguishers</a>"));
		assertFalse(body, body.contains(">fire</a>"));
	}

	@Test
	public void servletAnswersInTheSuggestFormat() throws Exception {
		// "<title#link>" (AutosuggestItemFormatterImpl)
		assertEquals("[\"<evacuation#hitlist.jsf?event=newsearch&search=evacuation>\"]",
				get("/autosuggest?auto.controller=structuredAutosuggestController&auto.param=search&search=evac").trim());
	}

	private static String get(String path) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get(path);
		assertEquals(response.toString(), 200, response.status);
		return response.body;
	}
}
