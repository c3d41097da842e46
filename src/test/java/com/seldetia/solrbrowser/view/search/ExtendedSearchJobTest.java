package com.seldetia.solrbrowser.view.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;
import static com.seldetia.solrbrowser.start.WebappTestSupport.loginDemo;

import org.junit.Test;

/**
 * xhtml/search/extended.jsf (intelligentSearchBB over the extendedSearch controller), did-you-mean
 * and xhtml/search/latest.jsf against the sample data.
 */
public class ExtendedSearchJobTest {

	@Test
	public void extendedSearchNarrowsByFieldAndShowsTheTopHit() throws Exception {
		loginDemo();
		// The main search term is empty, so only the ext__title field narrows the results, down to
		// one hit.
		String page = getBody("/xhtml/search/extended.jsf?event=search&search=&extendedSearch=true&ext__title=evacuation");
		assertTrue(page, page.contains("1 hits"));
		assertTrue(page, page.contains("docId=docs/fire/evacuation.html\">Evacuation Plan</a>"));

		// a search term equal to a title is that document's top hit (intelligent search unit)
		page = getBody("/xhtml/search/extended.jsf?event=search&search=fire+extinguishers");
		assertTrue(page, page.contains("2 hits"));
		// The term finds two documents, but the top hit list holds only the one whose title equals
		// it.
		assertEquals(page, "<li><a href=\"../document.jsf?event=navigation&amp;docId=docs/fire/extinguishers.html\">Fire Extinguishers</a></li>",
				between(page, "<ol id=\"tophits\">", "</ol>"));
	
		// a 6 or 7 digit term is a form number (FormularIntelligentSearchUnit)
		page = getBody("/xhtml/search/extended.jsf?event=search&search=4711002");
		// 4711002 has seven digits, so it is read as a form number and leads to the reporting
		// document.
		assertEquals(page, "<li><a href=\"../document.jsf?event=navigation&amp;docId=docs/firstaid/reporting.html\">Reporting Accidents</a></li>",
				between(page, "<ol id=\"tophits\">", "</ol>"));
	}

	@Test
	public void didYouMeanSuggestsOnlyWhenNothingWasFound() throws Exception {
		// The misspelt term finds nothing, so did-you-mean offers the corrected one.
		String page = getBody("/xhtml/search/extended.jsf?event=search&search=evacuaton");
		assertTrue(page, page.contains("0 hits"));
		assertTrue(page, between(page, "<p id=\"didyoumean\">", "</p>").contains(">evacuation</a>"));

		page = getBody("/xhtml/search/extended.jsf?event=search&search=evacuation");
		assertFalse(page, page.contains("0 hits"));
		// With hits the paragraph is still rendered, but empty; between needs both markers to be
		// present.
		assertEquals(page, "", between(page, "<p id=\"didyoumean\">", "</p>"));
	}

	@Test
	public void latestListsTheNewestDocumentsUpToTheMaximum() throws Exception {
		loginDemo();
		String page = getBody("/xhtml/search/latest.jsf");
		// six documents (the recovery position in two versions), three shown (maxDisplayedEntries default), highest
		// item counter first
		assertEquals(page, "<li>Recovery Position</li><li>Recovery Position</li><li>Reporting Accidents</li>",
				between(page, "<ol id=\"latest\">", "</ol>").replaceAll("\\s+<", "<"));
		// More documents exist than are shown, so the "more" link appears.
		assertTrue(page, page.contains(">more<"));
	}

	/**
	 * Returns the trimmed text between the first start marker and the next end marker after it; if
	 * the end marker is missing, substring throws StringIndexOutOfBoundsException.
	 */
	static String between(String page, String start, String end) {
		int from = page.indexOf(start) + start.length();
		return page.substring(from, page.indexOf(end, from)).trim();
	}

}
