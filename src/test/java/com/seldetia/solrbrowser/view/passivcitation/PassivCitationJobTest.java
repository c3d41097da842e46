package com.seldetia.solrbrowser.view.passivcitation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/**
 * PassivCitationBB on xhtml/document/citedby.jsf: the documents whose links_id_list names the
 * current document, sorted by title.
 */
public class PassivCitationJobTest {

	@Test
	public void documentsLinkingHereAreListedByTitle() throws Exception {
		// HB-2.2 (reporting) is linked by HB-1.2 (evacuation) and HB-2.1 (kit)
		String page = getBody("/xhtml/document/citedby.jsf?docId=docs/firstaid/reporting.html");
		// Searching only after id="citedby" ignores links elsewhere on the page. A missing list
		// makes substring throw, because indexOf gives -1.
		String list = page.substring(page.indexOf("id=\"citedby\""));
		int evacuation = list.indexOf("docId=docs/fire/evacuation.html\">Evacuation Plan</a>");
		int kit = list.indexOf("docId=docs/firstaid/kit.html\">First Aid Kit</a>");
		// Evacuation Plan comes before First Aid Kit by title, so kit must follow evacuation.
		assertTrue(list, evacuation > 0 && kit > evacuation);
		// The current document is not listed among the documents that link to it.
		assertFalse(list, list.contains("Reporting Accidents"));
		assertFalse(page, page.contains("No document links here."));
	}

}
