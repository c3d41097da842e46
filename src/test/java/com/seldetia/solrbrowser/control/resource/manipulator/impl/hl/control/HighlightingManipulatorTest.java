/*
 * Runs HighlightingManipulator with only a search term in its data. Whole words of the text that
 * match a term are wrapped in b tags, while attribute values and longer words that contain a term
 * stay as they are.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control;

import static org.junit.Assert.assertEquals;

import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.control.resource.manipulator.ManipulatorTestSupport;

import org.junit.Test;

public class HighlightingManipulatorTest {

	private static String highlight(String searchTerm, String html) throws Exception {
		HighlightingManipulator manipulator = new HighlightingManipulator();
		ResourceControllerData data = new ResourceControllerData();
		data.setSearchTerm(searchTerm);
		manipulator.setData(data);
		return ManipulatorTestSupport.manipulate(manipulator, html);
	}

	@Test
	public void marksWholeSearchTermsInTheTextButNotInTags() throws Exception {
		String html = "<html><body><p title=\"Haus\">Das Haus, ein Haustier und Stra&szlig;e.</p></body></html>";
		// "haus" marks "Haus" whatever its case, but not "Haustier" or the title attribute;
		// "straße" matches the entity-encoded word, and the bold wraps the entity form.
		assertEquals("<html><body><p title=\"Haus\">Das <b>Haus</b>, ein Haustier und <b>Stra&szlig;e</b>.</p></body></html>",
				highlight("haus straße", html));
	}

	@Test
	public void twoQuotedPhrasesAreMarkedEachOnItsOwn() throws Exception {
		// Each quoted phrase is marked as one bold span covering both of its words.
		assertEquals("<p>The <b>fire drill</b> starts when the <b>alarm sounds</b>.</p>",
				highlight("\"fire drill\" \"alarm sounds\"", "<p>The fire drill starts when the alarm sounds.</p>"));
	}

	/**
	 * The timeout makes the test fail instead of hang if the manipulator stops reading; the term
	 * with an inner asterisk marks nothing.
	 */
	@Test(timeout = 10000)
	public void aTermWithAnAsteriskInTheMiddleLeavesTheDocumentWhole() throws Exception {
		String html = "<p>Das Haus und die Stra&szlig;e</p>";
		assertEquals(html, highlight("Ha*s", html));
	}

	@Test
	public void withoutSearchTermTheDocumentPassesUnchanged() throws Exception {
		String html = "<p>Das Haus</p>";
		// An empty search term lets the document pass unchanged.
		assertEquals(html, highlight("", html));
	}
}
