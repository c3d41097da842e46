package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher;

import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingResult;

/**
 * Validates matching results based on their found highlights.
 */
public interface IMatchValidator extends ISearchTermPreprocessor{

	/**
	 * Checks if the current result is a valid one.
	 */
	public boolean isValidMatch(MatchingResult matchingResult);
}
