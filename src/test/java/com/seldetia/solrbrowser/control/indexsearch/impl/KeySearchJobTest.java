/*
 * Requests the A-Z keyword index of the running webapp and reads the keyword list back out of the
 * returned HTML. One test also reads the serialized cache file that a save_caches request writes,
 * and looks for the same keywords there.
 */
package com.seldetia.solrbrowser.control.indexsearch.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;
import com.seldetia.solrbrowser.util.impl.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/** xhtml/search/keyindex.jsf: A-Z index (keySearchBB, keySearchController) over the categories. */
public class KeySearchJobTest {

	@Test
	public void letterListsItsKeywords() throws Exception {
		String page = getBody("/xhtml/search/keyindex.jsf?letter=F");
		// The letter asked for is rendered enabled and selected, while A, which has no keywords,
		// is rendered disabled.
		assertTrue(page, page.contains("class=\"enabled selected\" href=\"keyindex.jsf?letter=F\""));
		assertTrue(page, page.contains("class=\"disabled\" href=\"keyindex.jsf?letter=A\""));
		assertEquals(page, "Fire safety|First aid", keywords(page));
	}

	@Test
	public void letterWithoutKeywordsShowsTheFirstLetterWithKeywords() throws Exception {
		// Letter A is asked for but the E keywords come back, as the test name describes.
		assertEquals("Emergency|Equipment", keywords(getBody("/xhtml/search/keyindex.jsf?letter=A")));
	}

	private static String keywords(String page) {
		// The end index is searched from the start of the page, so no "</ul>" may come before the
		// keywords list.
		String list = page.substring(page.indexOf("<ul id=\"keywords\">"), page.indexOf("</ul>"));
		// Example: "<ul id="keywords">\n <li>Fire safety</li>\n <li>First aid</li>\n" becomes
		// "||Fire safety|First aid\n" after the first two replacements, then "Fire safety|First
		// aid" once the leading pipes are stripped and the whitespace is trimmed.
		return list.replaceAll("(?s)<ul id=\"keywords\">|\\s*<li[^>]*>", "|").replaceAll("</li>", "")
				.replaceAll("^\\|+", "").replaceAll("\\s", " ").trim();
	}

	@Test
	public void saveCachesWritesTheKeywordsOfTheLetterShown() throws Exception {
		// Deleting the file first means the read below can only see what this request wrote.
		File cacheFile = new File(FileUtil.getTempDir(), "solrbrowser-keysearchcache.dat");
		cacheFile.delete();
		getBody("/xhtml/search/keyindex.jsf?letter=F&save_caches=true");
		// CacheSavePhaseListener: the documents cache first, then the keywords of each letter
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cacheFile))) {
			// The first object, the documents cache, is skipped; in the second, one letter's list
			// must hold exactly Fire safety then First aid, in that order.
			in.readObject();
			@SuppressWarnings("unchecked")
			Map<String, List<SHIFacetCount>> keywords = (Map<String, List<SHIFacetCount>>) in.readObject();
			assertTrue(keywords.toString(), keywords.values().stream()
					.anyMatch(counts -> counts.stream().map(SHIFacetCount::getName).collect(Collectors.toList())
							.equals(List.of("Fire safety", "First aid"))));
		}
	}

}
