package com.seldetia.solrbrowser.control.paramcontainer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;
import static com.seldetia.solrbrowser.start.WebappTestSupport.updateSettings;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/**
 * Back from a document to the hit list (document.jsf's link index.jsf?event=search*&start=<its page>):
 * paramContainerController keeps for the event search the parameters of com.seldetia.paramcontainer.params.search
 * (sort, type_fqs), and the paging links of index.xhtml carry the filter. One hit per page through a DBPROPERTY row
 * of the settings database.
 */
public class BackToHitlistJobTest {

	/**
	 * Rows per hit-list page. The test sets it to 1, so every page holds exactly one hit.
	 */
	private static final String ROWS = "com.seldetia.solrbrowser.control.tabcontroller.rows.default";

	/**
	 * Runs after every test and also inside the test itself; deleting a row that is already gone
	 * affects no rows.
	 */
	@After
	public void deleteRow() throws Exception {
		updateSettings("DELETE FROM DBPROPERTY WHERE PROPERTY_KEY = ?", ROWS);
		// cacheclear=true is sent together with every change of the row, so that the new page size
		// takes effect.
		getBody("/xhtml/index.jsf?cacheclear=true");
	}

	@Test
	public void backFromADocumentKeepsFilterSortAndPage() throws Exception {
		WebappTestSupport.newSession();
		WebappTestSupport.loginDemo();
		updateSettings("INSERT INTO DBPROPERTY (PROPERTY_KEY, PROPERTY_VALUE, VALID) VALUES (?, ?, ?)", ROWS, "1", true);
		// With one row per page, start=1 is the second of the four Guideline hits in title order.
		String hitlist = getBody("/xhtml/index.jsf?cacheclear=true&event=search&search=&type_fqs=Guideline&sort=titleString+asc&start=1");
		assertEquals(hitlist, "4 hits|Fire Extinguishers", hits(hitlist));
		// The link back to page 0 must carry the sort and the type filter along.
		assertTrue(hitlist, hitlist.contains("sort=titleString+asc&amp;type_fqs=Guideline&amp;start=0\">"));

		String document = getBody("/xhtml/document.jsf?event=navigation&q=&docId=docs/fire/extinguishers.html");
		// The back link carries only the event and the page; sort and filter come from what
		// paramContainerController kept.
		assertTrue(document, document.contains("<a href=\"index.jsf?event=search*&amp;start=1\">"));
		String back = getBody("/xhtml/index.jsf?event=search*&start=1");
		assertEquals(back, "4 hits|Fire Extinguishers", hits(back));
		// the page (start) is not kept for the later pages' searches: with 10 rows again, diff.jsf lists both versions
		deleteRow();
		String diff = getBody("/xhtml/document/diff.jsf?alias=recovery");
		assertTrue(diff, diff.contains("<li>Version of January 2025</li><li>Version of March 2024</li>"));
	}

	/**
	 * Turns a page into "hit count|title|title…", for example "4 hits|Fire Extinguishers".
	 */
	private static String hits(String page) {
		// (?s) lets .* cross line breaks. Without a hitcount paragraph the pattern does not match,
		// and the whole page is kept.
		StringBuilder hits = new StringBuilder(page.replaceAll("(?s).*<p id=\"hitcount\">([^<]*)</p>.*", "$1"));
		Matcher title = Pattern.compile("docId=[^\"]*\">([^<]*)</a>").matcher(page);
		while (title.find()) {
			hits.append('|').append(title.group(1));
		}
		return hits.toString();
	}
}
