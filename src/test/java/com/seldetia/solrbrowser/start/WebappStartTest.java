package com.seldetia.solrbrowser.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;
import static com.seldetia.solrbrowser.start.WebappTestSupport.loginDemo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The README start: the webapp in-process on src/main/webapp against the Solr of the sample data,
 * with a search through the real pages.
 */
public class WebappStartTest {

	@Test
	public void searchListsTheDocumentAndOpensIt() throws Exception {
		String hitlist = getBody("/xhtml/index.jsf?event=newsearch&search=extinguisher");
		// The sample data has exactly one document that matches "extinguisher".
		assertTrue(hitlist, hitlist.contains("1 hits"));
		// The link text is the document's title, and docId is its path below the webapp.
		assertTrue(hitlist, hitlist.contains("docId=docs/fire/extinguishers.html\">Fire Extinguishers</a>"));
		// the place of the hit in the tree (BreadcrumbFormatter)
		assertTrue(hitlist, hitlist.contains("<span class=\"place\">Workplace Safety Handbook/1 Fire Safety</span>"));

		String document = getBody("/xhtml/document.jsf?event=navigation&docId=docs/fire/extinguishers.html");
		assertTrue(document, document.contains(">1 Fire Safety</a>"));
		// The document page embeds the document by its path under the context /solrbrowser.
		assertTrue(document, document.contains("src=\"/solrbrowser/docs/fire/extinguishers.html\""));

		// The sample documents are also served as static files of the webapp.
		String body = getBody("/docs/fire/extinguishers.html");
		assertTrue(body, body.contains("<h1>Fire Extinguishers</h1>"));
	}

	@Test
	public void emptySearchListsAllDocuments() throws Exception {
		// the code searches *:* when the search field is empty; logged in, not only the demo documents
		loginDemo();
		String hitlist = getBody("/xhtml/index.jsf?event=newsearch&search=");
		// 6 is every sample document. Without a login only the demo documents would count.
		assertTrue(hitlist, hitlist.contains("6 hits"));
	}

	@Test
	public void titleSortOfThePageOrdersWholeTitles() throws Exception {
		String hitlist = getBody("/xhtml/index.jsf?event=newsearch&search=&sort=titleString+asc");
		List<String> titles = new ArrayList<>();
		// Captures the text of each hit link, in page order.
		Matcher title = Pattern.compile("docId=[^\"]*\">([^<]*)</a>").matcher(hitlist);
		while (title.find()) {
			titles.add(title.group(1));
		}
		// The whole title decides the order. "Fire Extinguishers" comes before "First Aid Kit"
		// because 'e' sorts before 's'. Two documents share "Recovery Position".
		assertEquals(List.of("Evacuation Plan", "Fire Extinguishers", "First Aid Kit", "Recovery Position", "Recovery Position",
				"Reporting Accidents"), titles);
	}

}
