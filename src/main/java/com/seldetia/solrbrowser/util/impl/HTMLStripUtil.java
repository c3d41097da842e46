package com.seldetia.solrbrowser.util.impl;

import org.jsoup.Jsoup;

/**
 * Turns user input that may contain HTML into plain text.
 */
public final class HTMLStripUtil {

	private HTMLStripUtil() {
	}

	/**
	 * Removes all tags, including the content of script and style elements, and decodes entities;
	 * white space is collapsed and trimmed. Null stays null.
	 */
	public static String stripHTML(String html) {
		if (html == null) {
			return null;
		}
		// Jsoup parses any input into a document, so unclosed or malformed tags do not cause a
		// failure.
		return Jsoup.parse(html).text();
	}
}
