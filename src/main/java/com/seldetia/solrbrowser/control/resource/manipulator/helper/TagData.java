package com.seldetia.solrbrowser.control.resource.manipulator.helper;

import java.util.Collections;
import java.util.Map;

/**
 * One tag of a document as found by the {@link TagDataExtractor}: the tag as written, its name in
 * lower case, its attributes and its kind.
 * <ul>
 * <li>start tag: &lt;div class="x"&gt;</li>
 * <li>close tag: &lt;/div&gt;</li>
 * <li>self-closing tag, start and close tag at once: &lt;a href="x"/&gt;</li>
 * <li>comment: &lt;!-- ... --&gt;, neither start nor close tag</li>
 * <li>declaration or processing instruction: &lt;!DOCTYPE html&gt;, &lt;?xml ...?&gt;, neither start
 * nor close tag</li>
 * </ul>
 */
public class TagData {

	private final String tagString;

	private final String tagName;

	private final Map<String, String> attributes;

	private final boolean startTag;

	private final boolean closeTag;

	private final boolean comment;

	/**
	 * The name is stored as given, so callers must pass it in lower case for getTagName to hold. A
	 * self-closing tag sets both startTag and closeTag.
	 */
	public TagData(String tagString, String tagName, Map<String, String> attributes, boolean startTag, boolean closeTag,
			boolean comment) {
		this.tagString = tagString;
		this.tagName = tagName;
		// Null becomes an immutable empty map, so getAttributes never returns null and lookups
		// need no null check.
		this.attributes = attributes == null ? Collections.<String, String> emptyMap() : attributes;
		this.startTag = startTag;
		this.closeTag = closeTag;
		this.comment = comment;
	}

	/**
	 * The complete tag as it was read, including the angle brackets.
	 */
	public String getTagString() {
		return tagString;
	}

	/**
	 * The tag name in lower case, e.g. "a" for &lt;A href="x"&gt; and &lt;/a&gt;; "!--" for comments
	 * and e.g. "!doctype" for declarations.
	 */
	public String getTagName() {
		return tagName;
	}

	/**
	 * The attributes of the tag, keyed by their lower-case names. An attribute without a value maps
	 * to "". Close tags, comments and declarations have none.
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * Returns the value of the named attribute (the name is compared in lower case), or null if the
	 * tag has no such attribute.
	 */
	public String getAttributeValue(String attributeName) {
		if (attributeName == null) {
			return null;
		}
		// The lookup name is lower-cased to match the lower-case keys.
		return attributes.get(attributeName.toLowerCase());
	}

	/**
	 * True for a start tag and for a self-closing tag.
	 */
	public boolean isStartTag() {
		return startTag;
	}

	/**
	 * True for a close tag and for a self-closing tag.
	 */
	public boolean isCloseTag() {
		return closeTag;
	}

	public boolean isComment() {
		return comment;
	}

	@Override
	public String toString() {
		// Returns the tag as read, so it can be written back unchanged.
		return tagString;
	}
}
