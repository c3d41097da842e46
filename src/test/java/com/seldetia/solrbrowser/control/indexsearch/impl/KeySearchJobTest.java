package com.seldetia.solrbrowser.control.indexsearch.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/** xhtml/search/keyindex.jsf: A-Z index (keySearchBB, keySearchController) over the categories. */
public class KeySearchJobTest {

	@Test
	public void letterListsItsKeywords() throws Exception {
		String page = getBody("/xhtml/search/keyindex.jsf?letter=F");
		assertTrue(page, page.contains("class=\"enabled selected\" href=\"keyindex.jsf?letter=F\""));
		assertTrue(page, page.contains("class=\"disabled\" href=\"keyindex.jsf?letter=A\""));
		assertEquals(page, "Fire safety|First aid", keywords(page));
	}

	@Test
	public void letterWithoutKeywordsShowsTheFirstLetterWithKeywords() throws Exception {
		assertEquals("Emergency|Equipment", keywords(getBody("/xhtml/search/keyindex.jsf?letter=A")));
	}

	private static String keywords(String page) {
		String list = page.substring(page.indexOf("<ul id=\"keywords\">"), page.indexOf("</ul>"));
		return list.replaceAll("(?s)<ul id=\"keywords\">|\\s*<li[^>]*>", "|").replaceAll("</li>", "")
				.replaceAll("^\\|+", "").replaceAll("\\s", " ").trim();
	}

}
