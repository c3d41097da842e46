/*
 * Requests the extended search page with facet parameters and checks the hit titles and the facet
 * links in the returned HTML. titles reads the link texts of the hit list in page order.
 */
package com.seldetia.solrbrowser.control.search.facetelement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;
import static com.seldetia.solrbrowser.start.WebappTestSupport.loginDemo;

import org.junit.Test;

/**
 * Facets of xhtml/search/extended.jsf: the facet element "category" (facetElementBB), the category
 * facet of the response (facetProviderBB) and the two-level facet type > category (parameter mlf__type).
 */
public class FacetJobTest {

	@Test
	public void categoryNarrowsTheHitlistAndItsFacet() throws Exception {
		loginDemo();
		String page = getBody("/xhtml/search/extended.jsf?event=search&search=&category=Equipment");
		assertTrue(page, page.contains("category Equipment"));
		assertEquals(page, "Fire Extinguishers|First Aid Kit", titles(page));
		// The category facet count of 2 matches the two hits listed above.
		assertTrue(page, page.contains("category=Equipment\">Equipment</a> (2)"));
	}

	@Test
	public void negatedCategoryExcludesIt() throws Exception {
		loginDemo();
		String page = getBody("/xhtml/search/extended.jsf?event=search&search=&category=-Equipment");
		// A leading minus excludes the category; Recovery Position is listed twice, once for each
		// document that has this title.
		assertEquals(page, "Evacuation Plan|Reporting Accidents|Recovery Position|Recovery Position", titles(page));
	}

	@Test
	public void secondLevelOpensUnderTheChosenTypeAndNarrows() throws Exception {
		String page = getBody("/xhtml/search/extended.jsf?event=search&search=&mlf__type=Guideline");
		// With type Guideline chosen, the second level shows the link "2: Emergency", whose value
		// Guideline::Emergency joins the two levels, with a count of 1.
		assertTrue(page, page.contains("mlf__type=Guideline::Emergency\">2: Emergency</a> (1)"));

		page = getBody("/xhtml/search/extended.jsf?event=search&search=&mlf__type=Guideline::Emergency");
		assertEquals(page, "Evacuation Plan", titles(page));
	}

	private static String titles(String page) {
		// Example: "<li><a href="x.html">A</a></li><li><a href="y.html">B</a></li>" becomes
		// "A\nB\n</li>", then "A|B|</li>" after the lines are joined, and finally "A|B" once the
		// trailing "</li>" is stripped.
		String list = page.substring(page.indexOf("<ol id=\"hitlist\""), page.indexOf("</ol>", page.indexOf("<ol id=\"hitlist\"")));
		return String.join("|", list.replaceAll("(?s).*?\\.html\">([^<]*)</a>", "$1\n").trim().split("\\s*\n\\s*"))
				.replaceAll("\\|?</li>\\s*$", "").trim();
	}

}
