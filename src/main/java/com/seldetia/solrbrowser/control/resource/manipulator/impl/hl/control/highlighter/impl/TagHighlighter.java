package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.highlighter.impl;

import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.highlighter.HighlighterBase;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingResult;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.util.HighlightUtil;

import java.io.IOException;
import java.util.List;

/**
 * Outputs highlights to the output stream
 */
public class TagHighlighter extends HighlighterBase {

	private String openTag = "<b>";
	private String closeTag = "</b>";

	@Override
	public void outputWithHighlighting(MatchingResult match) {
		// Holds the parts of the word to highlight; at least one entry is required, because the
		// first is read without a check.
		List<List<Character>> toHighlight = match.getToHighlight();
		// this is the word we want to output with highlighting
		List<Character> fullWord = match.getMatchedTerm();
		try {
			outputHighlightTerms(toHighlight, fullWord);
			// Flushes after each word so the text leaves the writer's buffer and reaches the piped
			// stream.
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Determines which characters in the fullWord have to be highlighted and invokes the
	 * appropriate methods.
	 */
	private void outputHighlightTerms(List<List<Character>> toHighlight, List<Character> fullWord) {
		int highlightTermIndex = 0;
		// Only the first entry of toHighlight is ever read, because highlightTermIndex never
		// changes.
		String stringToHighlight = HighlightUtil.charListToString(toHighlight.get(highlightTermIndex));
		String stringFullWord = HighlightUtil.charListToString(fullWord);
		// Start and end are inclusive character positions in the full word.
		int highlightStartIndex = determineHighlightStart(stringFullWord, stringToHighlight);
		int highlightEndIndex = determineHighlightEnd(stringFullWord, stringToHighlight, highlightStartIndex);
		int currentIndex = 0;
		for (Character c : fullWord) {
			try {
				// Marks characters inside the highlight, so tags met there can close and reopen
				// the highlight around themselves.
				boolean inHighlightRange = currentIndex >= highlightStartIndex && currentIndex <= highlightEndIndex;
				if (currentIndex == highlightStartIndex) {
					handleHighlightStart();
				}
				handleCharacter(c, inHighlightRange);
				// Closing comes after the character is written because the end index is inclusive.
				if (currentIndex == highlightEndIndex) {
					handleHighlightEnd();

					// now search for the next highlight if there is one
					stringToHighlight = HighlightUtil.charListToString(toHighlight.get(highlightTermIndex));
					// Searches again from the start of the word with the same term, so the same
					// range is found again.
					highlightStartIndex = determineHighlightStart(stringFullWord, stringToHighlight);
					highlightEndIndex = determineHighlightEnd(stringFullWord, stringToHighlight, highlightStartIndex);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			currentIndex++;
		}
	}

	/** Finds where the highlight starts in the full word, skipping leading tags. */
	private int determineHighlightStart(String fullWord, String toHighlight) {
		// An indexOf result of -1, when the term does not occur, makes charAt throw.
		int startIndex = fullWord.indexOf(toHighlight);
		while (fullWord.charAt(startIndex) == '<') {
			// do not highlight tags
			startIndex = fullWord.indexOf('>', startIndex) + 1;
		}
		return startIndex;
	}

	/** Finds where the highlight ends in the full word, skipping trailing tags. */
	private int determineHighlightEnd(String fullWord, String toHighlight, int start) {
		// Inclusive end index; a term of length 3 starting at 2 ends at 4.
		int highlightEndIndex = start + toHighlight.length() - 1;
		while (fullWord.charAt(highlightEndIndex) == '>') {
			// do not highlight tags
			highlightEndIndex = fullWord.lastIndexOf('<', highlightEndIndex) - 1;
		}
		return highlightEndIndex;
	}

	/**
	 * Can be used to implement other actions when an highlight ends
	 */
	protected void handleHighlightEnd() throws IOException {
		outputHighlightCloseTag();
	}

	/**
	 * Can be used to implement other actions when an highlight starts
	 */
	protected void handleHighlightStart() throws IOException {
		outputHighlightOpenTag();
	}

	protected void handleCharacter(Character character, boolean inHighlightRange) throws IOException {
		// a tag was "before" this part, now we closing it!
		if (inHighlightRange && character == '<') {
			// Closes the highlight before a tag inside the range, so the highlight markup never
			// encloses tag markup.
			outputHighlightCloseTag();
		}

		// write the current character
		output.write(character);

		// this is the end of a tag, open a new one again!
		if (inHighlightRange && character == '>') {
			// Reopens the highlight once the tag inside the range has ended.
			outputHighlightOpenTag();
		}
	}

	private void outputHighlightOpenTag() throws IOException {
		output.write(this.openTag);
	}

	private void outputHighlightCloseTag() throws IOException {
		output.write(this.closeTag);
	}

	public String getOpenTag() {
		return openTag;
	}

	public void setOpenTag(String openTag) {
		this.openTag = openTag;
	}

	public String getCloseTag() {
		return closeTag;
	}

	public void setCloseTag(String closeTag) {
		this.closeTag = closeTag;
	}
}
