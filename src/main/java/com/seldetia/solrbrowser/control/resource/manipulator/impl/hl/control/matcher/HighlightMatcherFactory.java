/*
 * Maps each MatchingStrategy to a new matcher instance. The three truncation strategies share one
 * class and differ only in the TruncationMode passed in. The three-argument getMatcher also wires
 * the matcher to the piped streams, while the one-argument form leaves init to the caller. A
 * strategy with no case yields null.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher;

import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.impl.FullTermMatcher;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.impl.PartialMatcher;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.impl.PhraseMatcher;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.impl.TruncationMatcher;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.impl.WildcardMatcher;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingStrategy;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.matcher.TruncationMode;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Factory for {@link IHighlightMatcher} implementations for using them according to a
 * {@link MatchingStrategy}
 */
public class HighlightMatcherFactory {

	/**
	 * Returns a highlight matcher and initializes it correctly
	 */
	public static IHighlightMatcher getMatcher(MatchingStrategy strategy, PipedInputStream pipedInputStream,
			PipedOutputStream output) {
		// Delegates selection so both overloads share one strategy-to-class mapping.
		IHighlightMatcher result = getMatcher(strategy);
		if (result != null) {
			// Skipped when no matcher exists, so callers must check for null before use.
			result.init(pipedInputStream, output);
		}
		return result;
	}

	/**
	 * Returns a highlight matcher so that one can use it later on
	 */
	public static IHighlightMatcher getMatcher(MatchingStrategy strategy) {
		IHighlightMatcher result = null;
		// Switching on a null strategy throws NullPointerException rather than returning null.
		switch (strategy) {
		case FULLTERM:
			result = new FullTermMatcher();
			break;
		case RIGHT_TRUNCATION:
			result = new TruncationMatcher(TruncationMode.RIGHT);
			break;
		case LEFT_TRUNCATION:
			result = new TruncationMatcher(TruncationMode.LEFT);
			break;
		case FULL_TRUNCATION:
			result = new TruncationMatcher(TruncationMode.FULL);
			break;
		case PARTIAL:
			result = new PartialMatcher();
			break;
		case PHRASE:
			result = new PhraseMatcher();
			break;
		case WILDCARD:
			result = new WildcardMatcher();
			break;
		}
		// Each call builds a fresh instance, so no reader or writer state is shared between
		// callers.
		return result;
	}
}
