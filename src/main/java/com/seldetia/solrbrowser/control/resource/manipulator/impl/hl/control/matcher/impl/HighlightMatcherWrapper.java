/*
 * Combines the strategy matchers into one: the constructor asks the factory for a matcher for each
 * strategy whose root in the given tree has children, init hands the base class's reader and
 * output to each of them, and matchWord returns the first result that reports a match. Call init
 * before matchWord, since a matcher such as PhraseMatcher reads further words through that reader.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.impl;

import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.HighlightMatcherBase;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.HighlightMatcherFactory;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.IHighlightMatcher;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingResult;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingStrategy;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTree;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTreeNode;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wrapper which takes a MatchingTree and runs all needed matchers on the tree. 
 */
public class HighlightMatcherWrapper extends HighlightMatcherBase {

	private Set<IHighlightMatcher> matchers = new HashSet<>();
	
	/**
	 * Constructor. 
	 * @param matchingTree - the MatchingTree to be used with the wrapper. 
	 */
	public HighlightMatcherWrapper(MatchingTree matchingTree) {
		for(MatchingStrategy strategy : MatchingStrategy.values()) {
			MatchingTreeNode root = matchingTree.getRootForStrategy(strategy);
			// A strategy with no root, or with a root that has no children, gets no matcher.
			if (root != null) {
				if (root.hasChildren()) {
					this.matchers.add(HighlightMatcherFactory.getMatcher(strategy));
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.HighlightMatcherBase#init(java.io.PipedInputStream, java.io.PipedOutputStream) 
	 */
	@Override
	public void init(PipedInputStream input, PipedOutputStream output) {
		// Must run first, so that super.reader and super.output are set before they are passed on.
		super.init(input, output);
		for(IHighlightMatcher matcher : this.matchers) {
			matcher.init(super.reader, super.output);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.HighlightMatcherBase#matchWord(com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTree, java.util.List) 
	 */
	@Override
	public MatchingResult matchWord(MatchingTree termsToMatch, List<Character> currentWord) {
		for(IHighlightMatcher matcher : this.matchers) {
			MatchingResult matcherResult = matcher.matchWord(termsToMatch, currentWord);
			// The first match wins; since a HashSet has no fixed iteration order, which matcher
			// wins when several match is not defined.
			if (matcherResult.isMatchFound()) {
				return matcherResult;
			}
		}
		// Returned when no matcher matches, including when the set is empty.
		return new MatchingResult();
	}


}
