package com.seldetia.solrbrowser.control.resource.manipulator.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns tag strings of a document into {@link TagData}.
 */
public class TagDataExtractor {

	private static final String COMMENT_START = "<!--";

	private static final String COMMENT_END = "-->";

	/**
	 * A start, close or self-closing element tag: "&lt;", an optional "/", the name, the attribute
	 * text, an optional "/" and "&gt;".
	 */
	private static final Pattern ELEMENT_TAG = Pattern.compile("(?s)^<(/?)([A-Za-z][^\\s/>]*)(.*?)(/?)>$");

	/**
	 * One attribute: the name, optionally followed by "=" and a double-quoted, single-quoted or
	 * unquoted value.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("(?s)([^\\s=/>\"']+)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+)))?");

	/**
	 * Reads one tag. The string must start with "&lt;" and end with "&gt;".
	 * 
	 * @param tag
	 *            the tag as read from the document, e.g. &lt;a href="x.htm"&gt;
	 * @return the tag data, or empty if the string is no tag (e.g. plain text, a lone "&lt;" or a
	 *         tag cut off by the end of the stream)
	 */
	public Optional<TagData> extractTag(String tag) {
		// Null, "<>" and any string not wrapped in "<" and ">" give empty. "<a>" is the shortest
		// tag accepted.
		if (tag == null || tag.length() < 3 || !tag.startsWith("<") || !tag.endsWith(">")) {
			return Optional.empty();
		}
		// This check must come before the "<!" branch, which would also take comments. A comment
		// keeps its whole text and carries no attributes.
		if (tag.startsWith(COMMENT_START)) {
			return Optional.of(new TagData(tag, "!--", null, false, false, true));
		}
		if (tag.startsWith("<!") || tag.startsWith("<?")) {
			// declarations and processing instructions are never opened or closed
			Matcher nameMatcher = Pattern.compile("^<([!?][^\\s>]*)").matcher(tag);
			// The name is lowercased, e.g. "<!DOCTYPE html>" gives "!doctype".
			String name = nameMatcher.find() ? nameMatcher.group(1).toLowerCase() : tag.substring(1, 2);
			return Optional.of(new TagData(tag, name, null, false, false, false));
		}
		Matcher matcher = ELEMENT_TAG.matcher(tag);
		// The name must start with a letter, so "< p>" or "<3>" yields empty.
		if (!matcher.matches()) {
			return Optional.empty();
		}
		boolean isClose = !matcher.group(1).isEmpty();
		// The lazy attribute group leaves a trailing "/" to group 4, so both "<br/>" and "<br />"
		// are self-closing. A close tag is never self-closing.
		boolean isSelfClosing = !isClose && !matcher.group(4).isEmpty();
		String tagName = matcher.group(2).toLowerCase();
		// Close tags get null rather than an empty attribute map.
		Map<String, String> attributes = isClose ? null : extractAttributes(matcher.group(3));
		// The fourth flag is set for start and self-closing tags, and the fifth for close and
		// self-closing tags.
		return Optional.of(new TagData(tag, tagName, attributes, !isClose, isClose || isSelfClosing, false));
	}

	/**
	 * Finds all tags in the given text, in their order. Comments are returned as one tag, tags
	 * inside them are not returned. A "&gt;" inside a quoted attribute value does not end a tag.
	 * 
	 * @param text
	 *            text with tags, e.g. "&lt;p&gt;a &lt;b&gt;b&lt;/b&gt;&lt;/p&gt;"
	 * @return the tags found, empty for text without tags
	 */
	public List<TagData> extractAllTags(String text) {
		List<TagData> tags = new ArrayList<>();
		if (text == null) {
			return tags;
		}
		int start = text.indexOf('<');
		while (start >= 0) {
			int end;
			if (text.startsWith(COMMENT_START, start)) {
				end = text.indexOf(COMMENT_END, start + COMMENT_START.length());
				if (end >= 0) {
					// Moves end onto the final ">" of "-->". For "<!--x-->", indexOf gives 5 and
					// end becomes 5 + 2 = 7.
					end += COMMENT_END.length() - 1;
				}
			} else {
				end = findTagEnd(text, start);
			}
			if (end < 0) {
				if (text.startsWith(COMMENT_START, start)) {
					// an unclosed comment hides the rest of the text
					break;
				}
				start = text.indexOf('<', start + 1);
				continue;
			}
			Optional<TagData> tag = extractTag(text.substring(start, end + 1));
			if (tag.isPresent()) {
				tags.add(tag.get());
				// Scanning resumes after the tag, so a "<" inside it is not read again.
				start = text.indexOf('<', end + 1);
			} else {
				start = text.indexOf('<', start + 1);
			}
		}
		return tags;
	}

	/**
	 * Returns the index of the ">" that ends the tag opened at start, or -1.
	 */
	private int findTagEnd(String text, int start) {
		char quote = 0;
		for (int i = start + 1; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				// only values (after "=") are quoted
				if (text.substring(start, i).trim().endsWith("=")) {
					// In <a title="x>y"> the inner ">" is skipped, while the apostrophe in <p
					// don't> opens no quote.
					quote = c;
				}
			} else if (c == '>') {
				return i;
			} else if (c == '<') {
				// a new tag starts before this one ended, so this "<" opened no tag
				return -1;
			}
		}
		return -1;
	}

	private Map<String, String> extractAttributes(String attributeText) {
		Map<String, String> attributes = new LinkedHashMap<>();
		Matcher matcher = ATTRIBUTE.matcher(attributeText);
		while (matcher.find()) {
			String value = matcher.group(2);
			if (value == null) {
				value = matcher.group(3);
			}
			if (value == null) {
				value = matcher.group(4);
			}
			// Names are lowercased and attributes without a value get "". For example,
			// HREF='a.htm' checked gives {href=a.htm, checked=""}. A repeated name keeps its first
			// position but takes the last value.
			attributes.put(matcher.group(1).toLowerCase(), value == null ? "" : value);
		}
		return attributes;
	}
}
