package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.highlighter;

import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingResult;

import java.io.OutputStream;

/**
 * Responsible for
 * <ul>
 * <li>taking matched terms</li>
 * <li>adding a means for highlighting them</li>
 * <li>and then streaming them to the output stream</li>
 * </ul> 
 */
public interface IHighlighter {

	/**
	 * Add highlighting to the passed term
	 */
	void outputWithHighlighting(MatchingResult highlightMatcher);
	
	/**
	 * Has to be called before {@link #outputWithHighlighting(MatchingResult)} or
	 * {@link #outputWithOutHighlighting(MatchingResult)} is executed
	 */
	void init(OutputStream os);

	/**
	 * Will not add any highlighting to the term but will simply be written to the output stream.
	 * Use this method for streaming non matching content with this highlighter class.
	 */
	void outputWithOutHighlighting(MatchingResult currentWord);
}
