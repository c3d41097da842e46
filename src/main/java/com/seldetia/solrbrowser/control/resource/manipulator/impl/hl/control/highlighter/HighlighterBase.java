/*
 * Wraps a caller's OutputStream in a UTF-8 writer that subclasses share. init must run first, or
 * output stays null. outputWithOutHighlighting writes a match's characters unchanged.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.highlighter;

import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingResult;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.util.HighlightUtil;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Base class for the {@link IHighlighter} interface. Used to initialize the output streams.
 */
public abstract class HighlighterBase implements IHighlighter {

	/**
	 * Assigned only in init; subclasses write tags and characters through this same writer.
	 */
	protected OutputStreamWriter output;

	@Override
	public void init(OutputStream output) {
		this.output = new OutputStreamWriter(output, StandardCharsets.UTF_8);
	}

	@Override
	public void outputWithOutHighlighting(MatchingResult matchResult) {
		// Writes the matched term as-is, without highlight tags.
		HighlightUtil.outputChars(output, matchResult.getMatchedTerm());
	}
}
