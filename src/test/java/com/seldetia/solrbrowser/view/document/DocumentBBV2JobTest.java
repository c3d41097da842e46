package com.seldetia.solrbrowser.view.document;

import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/**
 * DocumentBBV2 on xhtml/document/inline.jsf: the current document's source and its body and metas
 * read inline from the ddb core.
 */
public class DocumentBBV2JobTest {

	@Test
	public void documentIsShownInlineWithItsMetas() throws Exception {
		// docId makes extinguishers the current document; its body and metas are read inline, not
		// through a frame.
		String page = getBody("/xhtml/document/inline.jsf?docId=docs/fire/extinguishers.html");
		// the source may carry the session's search term for highlighting
		assertTrue(page, page.contains("<p id=\"docSrc\">docs/fire/extinguishers.html"));
		assertTrue(page, page.contains("<p id=\"description\">Workplace Safety Handbook: Fire Extinguishers</p>"));
		assertTrue(page, page.contains("<p>Pull the safety pin, aim the nozzle at the base of the flames"));
	}

}
