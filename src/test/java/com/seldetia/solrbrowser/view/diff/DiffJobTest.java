/*
 * Checks the diff page in two ways. Over HTTP, the rendered page is cut into its versions, diff
 * and synopsis sections by their element ids, and each section is checked alone. Directly, a
 * DiffBB with anonymous subclasses in place of its version parameters, parameter container and
 * version bodies tests the block-by-block synopsis on hand-made bodies.
 */
package com.seldetia.solrbrowser.view.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.view.documentversion.DocumentVersionBB;
import com.seldetia.solrbrowser.view.paramcontainer.impl.ParamContainerBB;

import org.junit.Test;

/**
 * DiffBB (with DocumentVersionBB) on xhtml/document/diff.jsf: the HTML diff of two document bodies
 * marks inserted and deleted text; a body compared with itself has no marks. The alias is given, so
 * its versions are looked up as well: extinguishers has none, recovery two (fts field versiontitle), compared as a
 * whole (diff) and block by block (synopsis).
 */
public class DiffJobTest {

	@Test
	public void diffOfTwoBodiesMarksInsertsAndDeletes() throws Exception {
		String page = getBody("/xhtml/document/diff.jsf?alias=extinguishers&left=docs/fire/extinguishers.html&right=docs/fire/evacuation.html");
		// Cutting the page between the versions and diff ids isolates the version list, which is
		// empty for extinguishers.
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

	@Test
	public void twoVersionsAreListedAndTheirDifferenceMarked() throws Exception {
		String page = getBody("/xhtml/document/diff.jsf?alias=recovery");
		String versions = page.substring(page.indexOf("id=\"versions\""), page.indexOf("id=\"compare\""));
		// The versions are listed newest first, and the March 2024 version is preselected in a
		// selection list.
		assertTrue(versions, versions.contains("<li>Version of January 2025</li><li>Version of March 2024</li>"));
		assertTrue(page, page.contains("<option value=\"Version of March 2024\" selected=\"selected\">"));

		// Comparing March 2024 on the left with January 2025 on the right marks text added in the
		// newer version, blanket among it.
		page = getBody("/xhtml/document/diff.jsf?alias=recovery&versionListLeft=Version+of+March+2024&versionListRight=Version+of+January+2025");
		String diff = page.substring(page.indexOf("id=\"diff\""), page.indexOf("id=\"synopsis\""));
		// (?s) lets .* cross line breaks; [^<]* keeps blanket in the added element's own text.
		assertTrue(diff, diff.matches("(?s).*class=\"diff-html-added\"[^>]*>[^<]*blanket.*"));
		String synopsis = page.substring(page.indexOf("id=\"synopsis\""));
		assertTrue(synopsis, synopsis.contains("<div class=\"documentDisplayDiv\">"));
		assertTrue(synopsis, synopsis.matches("(?s).*class=\"diff-html-added\"[^>]*>[^<]*blanket.*"));
	}

	@Test
	public void synopsisShowsTheAddedBlocksAfterARemovedLastBlock() {
		// Overriding the two version parameter getters supplies the versions "old" and "new"
		// without a request.
		DiffBB diffBB = new DiffBB() {
			@Override
			protected String getVersionListLeftParam() { return "old"; }
			@Override
			protected String getVersionListRightParam() { return "new"; }
		};
		diffBB.setParamContainerBB(new ParamContainerBB() {
			@Override
			public String getParam(String key) { return "recovery"; }
		});
		diffBB.setDocumentVersionBB(new DocumentVersionBB() {
			@Override
			public String getDocVersionBody(String alias, String version) {
				// Each body is one display div whose paragraphs are the blocks; the old body ends
				// with a block that the new body lacks.
				return "<div class=\"documentDisplayDiv\"><p id=\"a\">Alarm</p>" + ("old".equals(version)
						? "<p id=\"x\">Exit</p></div>" : "<p id=\"b\">Blanket</p><p id=\"c\">Call</p></div>");
			}
		});
		diffBB.setConfiguration(WebappTestSupport.settings());
		// The assertion below counts rows by splitting on the row class, which gives one piece
		// more than there are rows. Four rows means the removed last block still leaves both added
		// blocks shown.
		String synopsis = diffBB.diffSynopsis();
		// Alarm with Alarm, Exit removed, Blanket and Call added
		assertEquals(synopsis, 4, synopsis.split("class=\"row\"").length - 1);
		assertTrue(synopsis, synopsis.contains("Blanket") && synopsis.contains("Call"));
	}

}
