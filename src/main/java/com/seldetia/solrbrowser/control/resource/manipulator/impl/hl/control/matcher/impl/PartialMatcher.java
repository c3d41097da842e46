package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.impl;

import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.HighlightMatcherBase;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingResult;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingStrategy;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTree;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * A matcher for the {@link MatchingStrategy#PARTIAL} strategy. 
 */
public class PartialMatcher extends HighlightMatcherBase {

	/* (non-Javadoc)
	 * @see com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.HighlightMatcherBase#matchWord(com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTree, java.util.List) 
	 */
	@Override
	public MatchingResult matchWord(MatchingTree termsToMatch, List<Character> currentWord) {
		// Get the partial matching root node
		MatchingTreeNode rootNode = termsToMatch.getRootForStrategy(MatchingStrategy.PARTIAL);
		// Create a word iterator (a list iterator, so the positions before and
		// after a match can be read).
		ListIterator<Character> charIterator = currentWord.listIterator();
		// Initialise the matching variables. 
		MatchingTreeNode currentNode = rootNode;
		// Set once any term completes and never reset, so one hit anywhere in the word yields a
		// result.
		boolean matchSuccessful = false;
		// Collects characters of the term currently being followed through the tree; replaced by a
		// fresh list after each completed term.
		List<Character> matchedCharacters = new ArrayList<>();
		List<List<Character>> foundMatches = new ArrayList<>();
		boolean currentCharacterMatches = false;
		
		// Iterate over the characters and check if we get a match in the matching tree
		while (charIterator.hasNext()) {
			// Remember the position of the next character to match. 
			int matchStartIndex = charIterator.nextIndex();
			boolean startedAtRoot = (currentNode == rootNode);
			// Match the current node
			currentNode = matchCharacter(charIterator, currentNode);
			// matchCharacter may consume more than one character, so the span between the two
			// indexes is copied rather than one element.
			int matchEndIndex = charIterator.nextIndex();
			// Check if there was a match
			currentCharacterMatches = (currentNode != null);
			if (currentCharacterMatches) {
				// If yes, add the matched characters to the current match list
				for(int i = matchStartIndex; i < matchEndIndex; i++) {
					// The characters are taken from the word itself, keeping the word's spelling
					// in the match.
					matchedCharacters.add(currentWord.get(i));
				}
				// Check if we reached a node that can be last (i.e. the combination of all the 
				// previously read characters forms a a valid term) 
				if (currentNode.canBeLast()) {
					// Matching continues after a completed term, so a word can hold several terms,
					// e.g. two hits in one compound word.
					matchSuccessful = true;
					// set the success flag to true and add the result to the list
					foundMatches.add(matchedCharacters);
					// Create a new list for any following matches
					matchedCharacters = new ArrayList<>();
				}
			} else {
				// If the character didn't match, we go back to the root node and
				// discard the characters matched so far. 
				currentNode = rootNode;
				// A character that broke a partial match is retried from the root, so a term
				// starting on that very character is still found.
				if (!startedAtRoot) {
					charIterator = currentWord.listIterator(matchStartIndex);
				}
				matchedCharacters.clear();
			}
		}
		// Create a matching result and set the found matches
		MatchingResult result = new MatchingResult();
		if (matchSuccessful) {
			// The whole word is passed with the matches so the result can locate them inside it.
			result.setMatches(foundMatches, currentWord);
		}
		
		return result;
	}
}
