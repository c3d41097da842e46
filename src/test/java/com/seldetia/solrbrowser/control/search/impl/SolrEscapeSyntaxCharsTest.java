/*
 * Checks how SolrEscapeSyntaxChars backslash-escapes Solr query syntax in a search string, using
 * one escaper shared by all the tests.
 */
package com.seldetia.solrbrowser.control.search.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SolrEscapeSyntaxCharsTest {

	private final SolrEscapeSyntaxChars escaper = new SolrEscapeSyntaxChars();

	@Test
	public void escapesSolrSyntaxButKeepsSpaces() {
		// The colon, brackets, plus and asterisk each get a backslash, while the space between the
		// terms stays bare.
		assertEquals("title\\:\\(a\\+b\\) c\\*", escaper.escapeSyntaxChars("title:(a+b) c*"));
		assertEquals("a\\\\b", escaper.escapeSyntaxChars("a\\b"));
	}

	@Test
	public void dropsStandaloneDashesAndEscapesInnerOnes() {
		// Dashes standing alone are dropped together with their spaces, so five tokens shrink to
		// the two words.
		assertEquals("a b", escaper.escapeSyntaxChars("- a - b -"));
		assertEquals("a\\-b", escaper.escapeSyntaxChars("a-b"));
	}

	@Test
	public void escapesSpacesOnlyWhenAsked() {
		assertEquals("a\\ b\\!", escaper.escapeSyntaxChars("a b!", true));
	}

	@Test
	public void leavesMatchAllAndNullAlone() {
		assertEquals("*:*", escaper.escapeSyntaxChars("*:*"));
		assertNull(escaper.escapeSyntaxChars(null));
	}
}
