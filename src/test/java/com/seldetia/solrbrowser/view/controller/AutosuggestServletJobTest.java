package com.seldetia.solrbrowser.view.controller;

import static org.junit.Assert.assertEquals;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/** /autosuggest (AutosuggestServlet): word completion (autosuggestController) and categories of a document. */
public class AutosuggestServletJobTest {

	@Test
	public void completesTheTypedWordFromTheIndex() throws Exception {
		assertEquals("[\"extinguisher\",\"extinguishers\"]",
				get("/autosuggest?auto.controller=autosuggestController&auto.param=search&search=ext"));
	}

	@Test
	public void prefixBelowTheMinimumLengthGivesNothing() throws Exception {
		assertEquals("[]", get("/autosuggest?auto.controller=autosuggestController&auto.param=search&search=ex"));
	}

	@Test
	public void suggestsTheCategoriesOfTheOpenedDocument() throws Exception {
		assertEquals(200, WebappTestSupport.get("/xhtml/search/category.jsf?docId=docs/fire/extinguishers.html").status);
		assertEquals("[\"Equipment\"]",
				get("/autosuggest?auto.controller=categoryAutosuggestController&auto.param=category&category=Eq"));
	}

	private static String get(String path) throws Exception {
		return WebappTestSupport.getBody(path).trim();
	}
}
