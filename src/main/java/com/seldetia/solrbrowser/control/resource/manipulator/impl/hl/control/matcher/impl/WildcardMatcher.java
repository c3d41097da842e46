package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.impl;

import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.HighlightMatcherBase;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingResult;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingStrategy;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTree;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTreeNode;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.util.HighlightUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A matcher for the {@link MatchingStrategy#WILDCARD} strategy. 
 */
public class WildcardMatcher extends HighlightMatcherBase {

	/* (non-Javadoc)
	 * @see com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.HighlightMatcherBase#matchWord(com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTree, java.util.List) 
	 */
	@Override
	public MatchingResult matchWord(MatchingTree termsToMatch, List<Character> currentWord) {
		// Get the matching tree root only for the wildcard strategy. 
		MatchingTreeNode rootNode = termsToMatch.getRootForStrategy(MatchingStrategy.WILDCARD);
		Iterator<Character> charIterator = currentWord.iterator();
		MatchingTreeNode currentNode = rootNode;
		boolean matchSuccessful = false;
		// Match the characters until one fails
		while (charIterator.hasNext()) {
			// Check if the current match is wildcard. If so, skip to the next character. 
			if (currentNode.hasChild('?')) {
				currentNode = currentNode.getChild('?');
				// take the next character
				char nextChar = charIterator.next();
				switch(nextChar) {
				case '&':
					// Handle entites or less-than/ampersand signs. 
					// Read up to a ';'
					List<Character> readChars = new ArrayList<>();
					// An entity like "&amp;" counts as one character; reading is capped at
					// HighlightUtil.MAX_ENTITY_LENGTH.
					readChars.addAll(readUntil(';', HighlightUtil.MAX_ENTITY_LENGTH, charIterator));
					if (!readChars.contains(';')) {
						// No ';' found, so this is no entity. Reset the iterator to the characters read here.
						while (charIterator.hasNext()) {
							readChars.add(charIterator.next());
						}
						// Without ';' the read characters and the rest of the word form a new
						// iterator, so they are still matched after the '&'.
						charIterator = readChars.iterator();
					}
					break;
				case '<':
					// Skip the tag and the character following it. 
					skipTag(charIterator);
					// After skipping a tag the following character is consumed as the one the '?'
					// stands for.
					charIterator.next();
					break;
				default:
					break;
				}
			} else {
				// There is no '?' direct child node. So match it directly. 
				currentNode = matchCharacter(charIterator, currentNode);
			}
			// Get the result of the match and stop if it wasn't successful.
			matchSuccessful = (currentNode != null);
			if (!matchSuccessful) {
				break;
			}
		}
		
		// Check if the matching was successful and the word ends now 
		boolean endOfWordReached = !charIterator.hasNext();
		boolean completeMatch = false;
		if (currentNode != null) {
			// The whole word must be consumed and end on a term end, so wildcards match whole
			// words only.
			completeMatch = endOfWordReached && currentNode.canBeLast();
		}
		MatchingResult result = new MatchingResult();
		if (completeMatch) {
			result.setMatch(currentWord);
		}
		
		return result;
	}
}
