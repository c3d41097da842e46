package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.impl;

import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.HighlightMatcherBase;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingResult;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingStrategy;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTree;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTreeNode;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.matcher.TruncationMode;

import java.util.List;
import java.util.ListIterator;

/**
 * Matcher implementation for the left-, right-, and full truncation modes.
 * The mode is determined by the {@link TruncationMode} value;
 * Left truncation means that a matching word must end with the keyword but does not need to
 * have the same prefix. "*director" would match "director" but "movie-director" as well.
 * Right truncation means that a matching word must start with the keyword but does not need to
 * have the same suffix. "dir*" would match "director" but "directory" as well.
 * Full truncation means that the keyword may be found anywhere in the word, so that a matching
 * word needs neither the same prefix nor the same suffix.
 */
public class TruncationMatcher extends HighlightMatcherBase {
	
	/** The truncation mode to be used for truncation checking.*/
	private TruncationMode mode;
	
	/**
	 * Just sets the truncation mode from the parameters;
	 * @param mode the {@link TruncationMode} to be used for this matcher.
	 */
	public TruncationMatcher(TruncationMode mode) {
		// The mode picks both the subtree searched and the position rule applied to a hit.
		this.mode = mode;
	}
	
	
	/**
	 * Matches the current word against the truncation terms. The matching is done according to the
	 * given {@link TruncationMode}.
	 */
	@Override
	public MatchingResult matchWord(MatchingTree termsToMatch, List<Character> currentWord) {
		// An unknown mode gives a null strategy here.
		MatchingStrategy currentStrategy = determineCurrentStrategy();
		MatchingTreeNode rootNode = termsToMatch.getRootForStrategy(currentStrategy);
		ListIterator<Character> charIterator = currentWord.listIterator();
		MatchingTreeNode currentNode = rootNode;
		boolean matchSuccessful = false;
		boolean foundMatchAtStart = false;
		boolean foundMatchAtEnd = false;
		boolean foundMatch = false;
		int iterationIndex = 0;
		// set the default start of the match in case we get a full match. 
		int matchStartIndex = 0;
		while (charIterator.hasNext()) {
			int charStartIndex = charIterator.nextIndex();
			MatchingTreeNode previousNode = currentNode;
			currentNode = matchCharacter(charIterator, currentNode);
			if (currentNode == null && previousNode != rootNode) {
				// The character that ended a partial match may itself begin a term,
				// so it is tried again from the root node.
				charIterator = currentWord.listIterator(charStartIndex);
				currentNode = matchCharacter(charIterator, rootNode);
			}
			
			// get the result of the match
			matchSuccessful = (currentNode != null);
			if (matchSuccessful) {
				// A first child starts a term, so its position marks where the current candidate
				// began.
				if (currentNode.isFirstChild()) {
					// If the matched node contains the first character of the matching sequence,
					// we remember it in the matchStartIndex 
					matchStartIndex = iterationIndex;
				}
				if (currentNode.canBeLast()) {
					// if the node can be last, we found a successful match.
					foundMatch = true;
					if (!charIterator.hasNext()) {
						// If we finished the current match at the end of a word,
						// we found a successful match at the end of the provided word. 
						foundMatchAtEnd = true;
					}
					// Start stays 0 when the hit began at the first step, which marks a prefix
					// match.
					if (matchStartIndex == 0) {
						// If the start of the match is at position 0, we found a 
						// successful match at the beginning of the provided word. 
						foundMatchAtStart = true;
					}
					// The search stops at the first completed term; later hits are not examined.
					break;
				}
			} else {
				// If the match wasn't successful, we need to go back to the root node to start
				// the matching from scratch. 
				currentNode = rootNode;
			}
			// increase the iteration index.
			iterationIndex++;
		}
		
		// Check if the word is found was determined to match at the beginning, the end, or in the middle.
		boolean currentWordIsMatch = false;
		// Example: term "dir" in "director" matches RIGHT and FULL but not LEFT, as the term does
		// not end the word.
		switch (mode) {
		case RIGHT:
			// For right truncation the word matches if the term was found
			// at the beginning of the word.
			if (foundMatchAtStart) {
				currentWordIsMatch = true;
			}
			break;
		case LEFT:
			// For left truncation the word matches if the term was found
			// at the end of the word.
			if (foundMatchAtEnd) {
				currentWordIsMatch = true;
			}
			break;
		case FULL:
			// If we requested a full truncation match, we are always fine, as the matcher
			// ensures that a match is found if the search word is part of the provided word.
			// In this case it doesn't matter where the word is found. 
			if (foundMatch) {
				currentWordIsMatch = true;
			}
			break;
		default:
			// If we end up in default, the mode was not configured properly, which is bad. 
			// This situation shouldn't occur. 
			break;
		}
		
		// If we have a match, create a matching result with the current word
		MatchingResult result = new MatchingResult();
		if (currentWordIsMatch) {
			result.setMatch(currentWord);
		}
		return result;
	}

	/**
	 * Determines the {@link MatchingStrategy} to be used
	 * from the truncation mode set to this matcher.
	 * @return the configured {@link MatchingStrategy}.
	 * @see MatchingStrategy
	 */
	private MatchingStrategy determineCurrentStrategy() {
		// Stays null for any mode not listed, so the root lookup gets a null strategy.
		MatchingStrategy strategy = null;
		switch(this.mode) {
		case RIGHT:
			strategy = MatchingStrategy.RIGHT_TRUNCATION;
			break;
		case LEFT: 
			strategy = MatchingStrategy.LEFT_TRUNCATION;
			break;
		case FULL:
			strategy = MatchingStrategy.FULL_TRUNCATION;
			break;
		default:
			break;
		}
		return strategy;
	}
}
