package com.seldetia.solrbrowser.view.diff;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/**
 * DiffBB (with DocumentVersionBB) on xhtml/document/diff.jsf: the HTML diff of two document bodies
 * marks inserted and deleted text; a body compared with itself has no marks. The alias is given, so
 * its versions are looked up as well (the sample documents have none).
 */
public class DiffJobTest {

	@Test
	public void diffOfTwoBodiesMarksInsertsAndDeletes() throws Exception {
		String page = getBody("/xhtml/document/diff.jsf?alias=extinguishers&left=docs/fire/extinguishers.html&right=docs/fire/evacuation.html");
		String versions = page.substring(page.indexOf("id=\"versions\""), page.indexOf("id=\"diff\""));
		assertFalse(versions, versions.contains("<li>"));
		String diff = page.substring(page.indexOf("id=\"diff\""));
		assertTrue(diff, diff.contains("class=\"diff-html-removed\""));
		assertTrue(diff, diff.contains("class=\"diff-html-added\""));
		// text of both sides, unchanged text unmarked
		assertTrue(diff, diff.contains("Extinguishers"));
		assertTrue(diff, diff.contains("Evacuation"));
	}

	@Test
	public void bodyComparedWithItselfHasNoMarks() throws Exception {
		String page = getBody("/xhtml/document/diff.jsf?alias=extinguishers&left=docs/fire/extinguishers.html&right=docs/fire/extinguishers.html");
		String diff = page.substring(page.indexOf("id=\"diff\""));
		assertTrue(diff, diff.contains("Pull the safety pin"));
		assertFalse(diff, diff.contains("diff-html-removed"));
		assertFalse(diff, diff.contains("diff-html-added"));
	}

}
