package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.impl;

import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.HighlightMatcherBase;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingResult;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingStrategy;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTree;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Matcher for phrase matching
 */
public class PhraseMatcher extends HighlightMatcherBase {

	/* (non-Javadoc)
	 * @see com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.HighlightMatcherBase#matchWord(com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTree, java.util.List) 
	 */
	@Override
	public MatchingResult matchWord(MatchingTree termsToMatch, List<Character> startingWord) {
		// Get all tree root node for phrase match.
		MatchingTreeNode rootNode = termsToMatch.getRootForStrategy(MatchingStrategy.PHRASE);
		// Create a character iterator for the starting word.
		// This is a list iterator, so the positions before and
		// after a match can be read.
		ListIterator<Character> charIterator = startingWord.listIterator();
		// Switches to the following word when a phrase runs past the end of the starting word.
		List<Character> currentWord = startingWord;
		List<Character> matchedCharacters = new ArrayList<>();
		// Every character read beyond the starting word is kept here so it can be pushed back if
		// the phrase fails.
		List<Character> peekedCharacters = new ArrayList<>();
		MatchingTreeNode currentNode = rootNode;
		// A failing character ends the search at once; phrases are not retried from a later
		// position.
		boolean matchFailed = false;
		// Continue while the match hasn't failed and there are more characters
		while(!matchFailed && charIterator.hasNext()) {
			// Get the current iteration position. At the moment this is the location of the 
			// next character to match. 
			int matchStartIndex = charIterator.nextIndex();
			// Match the character 
			// Get the currently matched node.
			currentNode = matchCharacter(charIterator, currentNode);
			// Get the current iteration position.
			// At the moment this is the location of the next character
			// to match. 
			int matchEndIndex = charIterator.nextIndex();
			// A null node means the phrase path broke and the whole phrase attempt fails.
			if (currentNode != null) {
				// Check if the character was matched and get the matched characters
				// from the current word.
				for(int i = matchStartIndex; i < matchEndIndex; i++) {
					matchedCharacters.add(currentWord.get(i));
				}
				// Stops at the first node that can end a term, so the shortest complete phrase is
				// taken.
				if (currentNode.canBeLast()) {
					// Break the iteration if the current node can be last. 
					// If we complete now, we will have a match. 
					break;
				} else {
					// We are at the end of the word but can't process the current word
					// any further. Go to the next word and process it for the characters. 
					if (!charIterator.hasNext()) {
						// The separator up to the next word is read too, so the spaces between
						// words are matched as part of the phrase.
						List<Character> nextWord = reader.readToNextWord();
						nextWord.addAll(reader.readNextWord());
						// Recorded before matching continues so a later failure can restore the
						// stream exactly.
						peekedCharacters.addAll(nextWord);
						currentWord = nextWord;
						charIterator = nextWord.listIterator();
					}
				}
			} else {
				matchFailed = true;
				break;
			}
		}
		// Create a matching result
		MatchingResult result = new MatchingResult();
		// Check if the current found characters have a match (the current terminal node is set to last)
		if (matchFailed || !currentNode.canBeLast() || (charIterator.hasNext() && Character.isLetterOrDigit(charIterator.next()))) {
			// Put the read characters back on the input stream. 
			if (!peekedCharacters.isEmpty()) {
				// The reader may hold characters peeked past the word; they are added so nothing
				// is lost on unread.
				List<Character> remainingPeekedChars = reader.readPeekedChars();
				for(Character c : remainingPeekedChars) {
					// Peeked characters equal to -1 are left out of what is pushed back.
					if (c.charValue() != -1) {
						peekedCharacters.add(c);
					}
				}
				reader.unread(peekedCharacters);
			}
		} else {
			// The match may end part way into the read text, so all characters read are joined to
			// find the unused tail.
			List<Character> readCharacters = Stream.concat(startingWord.stream(), peekedCharacters.stream()).collect(Collectors.toList());
			// find the characters that weren't used in the found term.
			// This might happen if we are in the peek loop and the matched keyword contains
			// phrase characters.
			List<Character> charsToUnread = readCharacters.subList(matchedCharacters.size(), readCharacters.size());
			// subList is a view, so addAll appends to readCharacters through it.
			charsToUnread.addAll((reader.readPeekedChars()));
			reader.unread(charsToUnread);
			// The matched characters serve as both match and source, since the phrase can span
			// several words.
			result.setMatch(matchedCharacters, matchedCharacters);
		}
		
		return result;
	}
}
