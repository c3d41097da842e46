/*
 * Calls /autosuggest with auto.controller naming the suggestion bean and auto.param naming the
 * parameter that holds the typed text. Each test compares the trimmed JSON answer exactly.
 */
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
		// Two letters give an empty array while three give results above, so the minimum length is
		// three.
		assertEquals("[]", get("/autosuggest?auto.controller=autosuggestController&auto.param=search&search=ex"));
	}

	@Test
	public void suggestsTheCategoriesOfTheOpenedDocument() throws Exception {
		// The category page for the document is opened first, in the same session, because the
		// category suggestions come from the opened document.
		assertEquals(200, WebappTestSupport.get("/xhtml/search/category.jsf?docId=docs/fire/extinguishers.html").status);
		assertEquals("[\"Equipment\"]",
				get("/autosuggest?auto.controller=categoryAutosuggestController&auto.param=category&category=Eq"));
	}

	@Test
	public void clusteredSuggestionsCompleteTheLastWordWithinTheChapterOfTheWordsBefore() throws Exception {
		// Each suggestion repeats the earlier words and wraps the completed last word in an
		// autocomplete span; the JSON escapes its slashes as <\/span>.
		String term = "fire <span class='ui-autocomplete-term'>";
		assertEquals("[\"" + term + "extinguisher<\\/span>\",\"" + term + "extinguisher <i>(fire)<\\/i><\\/span>\",\"" + term
				+ "extinguishers<\\/span>\",\"" + term + "extinguishers <i>(fire)<\\/i><\\/span>\"]",
				get("/autosuggest?auto.controller=clusteredLastWordAutosuggestController&auto.param=search&search=fire+ext"));
		// "firstaid" is the other chapter: its documents have no word starting with "ext"
		assertEquals("[]", get("/autosuggest?auto.controller=clusteredLastWordAutosuggestController&auto.param=search&search=firstaid+ext"));
	}

	@Test
	public void extendedSearchSuggestionsComeFromTheDocumentsOfTheOtherFields() throws Exception {
		// A type filter narrows the fir suggestions to fire, while the category filter also lets
		// first through.
		assertEquals("[\"fire\"]", get("/autosuggest?auto.controller=extendedSearchAutosuggestController&auto.param=ext__title&ext__title=fir&ext__type=Guideline"));
		assertEquals("[\"fire\",\"first\"]", get("/autosuggest?auto.controller=extendedSearchAutosuggestController&auto.param=ext__title&ext__title=fir&ext__category=Equipment"));
		// whole terms: "First a" is looked up as first_a in categoryTerm and comes back as "first aid"
		assertEquals("[\"first aid\"]", get("/autosuggest?auto.controller=combinedTermAutosuggestController&auto.param=ext__categoryTerm&ext__categoryTerm=First+a&ext__type=Form"));
	}

	/**
	 * Trimming drops whitespace around the servlet's answer before the exact comparison.
	 */
	private static String get(String path) throws Exception {
		return WebappTestSupport.getBody(path).trim();
	}
}
