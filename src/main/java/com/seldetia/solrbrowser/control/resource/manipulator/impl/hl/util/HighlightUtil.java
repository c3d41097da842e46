package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.util;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * Helpers shared by the matchers, readers and highlighters of the search-term highlighting.
 */
public class HighlightUtil {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(HighlightUtil.class);

	/**
	 * Number of characters after an ampersand within which the closing semicolon of an entity is
	 * looked for, e.g. "&amp;" or "&#x20AC;".
	 */
	public static final int MAX_ENTITY_LENGTH = 10;

	/**
	 * Static helpers only, no instances.
	 */
	private HighlightUtil() {
	}

	/**
	 * Joins the characters into a string.
	 */
	public static String charListToString(List<Character> chars) {
		// Sized to the list, since each element adds exactly one char.
		StringBuilder result = new StringBuilder(chars.size());
		for (Character c : chars) {
			// charValue unboxes, so a null element throws a NullPointerException.
			result.append(c.charValue());
		}
		return result.toString();
	}

	/**
	 * Writes the characters and flushes the writer. Matcher and highlighter write through separate
	 * writers onto the same pipe, so each write has to reach the pipe before the other writes.
	 */
	public static void outputChars(OutputStreamWriter output, List<Character> chars) {
		try {
			output.write(charListToString(chars));
			output.flush();
		} catch (IOException e) {
			// The error is logged and not thrown, so the caller carries on and the output may be
			// incomplete.
			LOGGER.error("Couldn't write to the highlighting output.", e);
		}
	}
}
