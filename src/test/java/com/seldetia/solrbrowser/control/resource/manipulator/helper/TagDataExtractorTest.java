/*
 * Checks TagDataExtractor on single tags and on whole texts. Tag names come back in lower case,
 * attribute lookup ignores case, and text that does not form one complete tag gives an empty
 * Optional.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class TagDataExtractorTest {

	private final TagDataExtractor extractor = new TagDataExtractor();

	@Test
	public void readsNameKindAndAttributesOfOneTag() {
		// Values may be double-quoted, single-quoted or bare; an attribute with no value, such as
		// hidden, gives "", and an absent one gives null.
		TagData start = extractor.extractTag("<A HREF=\"docs/x.htm\" target='_blank' data-x=1 hidden>").get();
		assertEquals("a", start.getTagName());
		assertTrue(start.isStartTag());
		assertFalse(start.isCloseTag());
		assertEquals("docs/x.htm", start.getAttributeValue("href"));
		assertEquals("_blank", start.getAttributeValue("TARGET"));
		assertEquals("1", start.getAttributeValue("data-x"));
		assertEquals("", start.getAttributeValue("hidden"));
		assertNull(start.getAttributeValue("id"));

		TagData close = extractor.extractTag("</a>").get();
		assertEquals("a", close.getTagName());
		assertFalse(close.isStartTag());
		assertTrue(close.isCloseTag());

		// A tag ending in "/>" counts as both a start tag and a close tag.
		TagData selfClosing = extractor.extractTag("<a href=\"x\" />").get();
		assertTrue(selfClosing.isStartTag());
		assertTrue(selfClosing.isCloseTag());
		assertEquals("x", selfClosing.getAttributeValue("href"));

		// A comment is neither a start tag nor a close tag, and a doctype is none of the three
		// kinds.
		TagData comment = extractor.extractTag("<!-- <div> -->").get();
		assertTrue(comment.isComment());
		assertFalse(comment.isStartTag() || comment.isCloseTag());

		TagData doctype = extractor.extractTag("<!DOCTYPE html>").get();
		assertFalse(doctype.isComment() || doctype.isStartTag() || doctype.isCloseTag());

		// text and a tag cut off at the end of the stream are no tags
		assertFalse(extractor.extractTag("a < b").isPresent());
		// A tag that is cut off before its closing '>' gives no tag.
		assertFalse(extractor.extractTag("<div class=\"x\"").isPresent());
	}

	@Test
	public void findsAllTagsOfATextButNoneInsideComments() {
		// The '>' inside the quoted onclick value does not end the tag, "x < y" gives none, and
		// the comment comes back as one tag named "!--" without the div inside it.
		List<TagData> tags = extractor.extractAllTags("<p onclick=\"a>b\">x < y<!-- <div> --><br/></p>");
		assertEquals("p,!--,br,p", tags.stream().map(TagData::getTagName).collect(Collectors.joining(",")));
		assertEquals("<p onclick=\"a>b\">", tags.get(0).getTagString());
		assertTrue(extractor.extractAllTags("plain text").isEmpty());
	}
}
