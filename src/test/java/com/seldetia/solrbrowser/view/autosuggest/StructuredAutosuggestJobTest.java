/*
 * Checks structured autosuggest twice. On the rendered page each suggestion is a link that starts
 * a new search. Through the /autosuggest servlet the answer is a JSON array of formatted items.
 */
package com.seldetia.solrbrowser.view.autosuggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/**
 * Structured autosuggest (structuredAutosuggestBB over StructuredAutosuggestControllerImpl and
 * StructuredSuggestQueryEnhancer): the words of the sample texts that start with the typed prefix.
 */
public class StructuredAutosuggestJobTest {

	@Test
	public void pageListsTheWordsStartingWithThePrefix() throws Exception {
		String body = getBody("/xhtml/search/structured.jsf?search=ext");
		// In the HTML, the link's & is escaped as &amp;, while the servlet answer below keeps it
		// raw.
		assertTrue(body, body.contains("<li class=\"suggest\"><a href=\"hitlist.jsf?event=newsearch&amp;search=extinguisher\">extinguisher</a></li>"));
		assertTrue(body, body.contains(">extinguishers</a>"));
		// fire does not start with ext, so it is absent.
		assertFalse(body, body.contains(">fire</a>"));
	}

	@Test
	public void servletAnswersInTheSuggestFormat() throws Exception {
		// "<title#link>" (AutosuggestItemFormatterImpl)
		assertEquals("[\"<evacuation#hitlist.jsf?event=newsearch&search=evacuation>\"]",
				getBody("/autosuggest?auto.controller=structuredAutosuggestController&auto.param=search&search=evac").trim());
	}

}
