package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.impl;

import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.HighlightMatcherBase;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingResult;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingStrategy;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTree;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTreeNode;

import java.util.Iterator;
import java.util.List;

/**
 * Matcher for full term only matching. 
 */
public class FullTermMatcher extends HighlightMatcherBase {
	
	/* (non-Javadoc)
	 * @see com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.HighlightMatcherBase#matchWord(com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTree, java.util.List) 
	 */
	@Override
	public MatchingResult matchWord(MatchingTree termsToMatch, List<Character> currentWord) {
		// Only the FULLTERM subtree is consulted, so terms stored under other strategies never
		// match here.
		MatchingTreeNode rootNode = termsToMatch.getRootForStrategy(MatchingStrategy.FULLTERM);
		// Create an iterator of the current word
		Iterator<Character> charIterator = currentWord.iterator();
		MatchingTreeNode currentNode = rootNode;
		boolean matchSuccessful = false;
		// Match the characters until one fails
		while (charIterator.hasNext()) {
			// Match the current character
			currentNode = matchCharacter(charIterator, currentNode);
			// Get the result of the match and stop if it wasn't successful. 
			matchSuccessful = (currentNode != null);
			// A null node means the character has no path in the tree, so the word cannot be a
			// full term.
			if (!matchSuccessful) {
				break;
			}
		}
		
		// Check if the matching was successful and the word ends now 
		boolean endOfWordReached = !charIterator.hasNext();
		boolean completeMatch = false;
		// currentNode is null after a failed step; without this check canBeLast would throw.
		if (currentNode != null) {
			// Both conditions are needed: a prefix match on "director" for the term "dir" consumes
			// "dir" but leaves characters, and a consumed word may still end on an inner node.
			completeMatch = endOfWordReached && currentNode.canBeLast();
		}
		MatchingResult result = new MatchingResult();
		// An empty result means no match; callers test isMatchFound rather than null.
		if (completeMatch) {
			result.setMatch(currentWord);
		}
		
		return result;
	}
}
