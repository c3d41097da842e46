/*
 * Splits a UTF-8 stream of HTML-like text into words and the gaps between them, reading one char
 * at a time through a pushback reader. readNextWord collects letters and digits and keeps entities
 * and inline formatting tags inside the word. readToNextWord consumes the separators and whole
 * tags that lie between words. Both push back the char that ends them, so the two can be called in
 * turn without losing a char. IOExceptions are printed, and the chars read so far are returned.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.reader;

import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.reader.util.PushbackInputStreamReader;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.util.HighlightUtil;

import java.io.IOException;
import java.io.PipedInputStream;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchingStreamReader {

	/**
	 * Tags with these names stay inside a word, so "wo<b>rd" is read as one word. Names are
	 * matched case-sensitively, so "<B>" counts as a boundary.
	 */
	private static final Set<String> NON_WORD_BOUNDARY_TAGS = new HashSet<>(Arrays.asList("span", "b", "i", "strong",
			"s", "small", "em"));

	private PushbackInputStreamReader inputReader;

	public MatchingStreamReader(PipedInputStream input) {
		this.inputReader = new PushbackInputStreamReader(input, StandardCharsets.UTF_8);
	}

	public List<Character> readNextCharacters(int amount) {
		List<Character> result = new ArrayList<>();
		CharBuffer nextChars = CharBuffer.allocate(amount);
		try {
			// A single read may return fewer chars than requested, or -1 at the end of input, in
			// which case the loop adds nothing.
			int amountRead = this.inputReader.read(nextChars);
			for (int i = 0; i < amountRead; i++) {
				result.add(nextChars.get(i));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<Character> readNextWord() {
		List<Character> nextWord = new ArrayList<>();
		try {
			int nextByte = this.inputReader.read();
			while (nextByte != -1) {
				char nextChar = (char) nextByte;
				if (!Character.isLetterOrDigit(nextChar)) {
					boolean stopReading = false;
					switch (nextChar) {
					case '&':
						// If a ';' is among the next MAX_ENTITY_LENGTH chars returned by peek,
						// everything up to that ';' is appended as an entity such as &amp;.
						// Otherwise the '&' is added as the word's last char and reading stops.
						List<Character> nextImmediateChars = peek(HighlightUtil.MAX_ENTITY_LENGTH);
						if (nextImmediateChars.contains(';')) {
							List<Character> entityCharacters = new ArrayList<>();
							entityCharacters.add(nextChar);
							entityCharacters.addAll(readToEntityEnd());
							nextWord.addAll(entityCharacters);
						} else {
							stopReading = true;
							nextWord.add(nextChar);
						}
						break;
					case '<':
						List<Character> tagCharacters = new ArrayList<>();
						tagCharacters.add(nextChar);
						// The whole tag up to '>' is read before deciding. A boundary tag is
						// pushed back intact so the next readToNextWord call can skip it.
						tagCharacters.addAll(readToClosingTag());
						if (!isTagWordBoundary(tagCharacters)) {
							nextWord.addAll(tagCharacters);
						} else {
							this.inputReader.unread(tagCharacters);
							stopReading = true;
						}
						break;
					default:
						// Any other non-alphanumeric char, such as a space, ends the word and is
						// pushed back for readToNextWord.
						this.inputReader.unread(nextByte);
						stopReading = true;
					}
					if (stopReading) {
						return nextWord;
					} else {
						nextByte = this.inputReader.read();
					}
				} else {
					nextWord.add(nextChar);
					nextByte = this.inputReader.read();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached at the end of input or after an IOException. The chars gathered so far are
		// returned, which may be an empty list.
		return nextWord;
	}

	private boolean isTagWordBoundary(List<Character> tagCharacters) {
		String tagString = HighlightUtil.charListToString(tagCharacters);
		Matcher tagNameExtractor = Pattern.compile("[A-Za-z]+").matcher(tagString);
		// The first letter run is taken as the tag name, so "</b>" yields "b"; a tag with no
		// letters counts as a word boundary.
		if (!tagNameExtractor.find()) {
			return true;
		}
		String tagName = tagNameExtractor.group();
		return !NON_WORD_BOUNDARY_TAGS.contains(tagName);
	}

	private List<Character> readToEntityEnd() {
		return readToNextOccurrence(';');
	}

	private List<Character> readToClosingTag() {
		return readToNextOccurrence('>');
	}

	/**
	 * Returns the chars read, including the target. If the input ends first, everything read is
	 * returned without the target.
	 */
	private List<Character> readToNextOccurrence(char charToFind) {
		List<Character> readChars = new ArrayList<>();
		try {
			int nextByte = this.inputReader.read();
			while (nextByte != -1) {
				char nextChar = (char) nextByte;
				readChars.add(nextChar);
				if (nextChar == charToFind) {
					return readChars;
				}
				nextByte = this.inputReader.read();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return readChars;
	}

	public List<Character> readToNextWord() {
		List<Character> readChars = new ArrayList<>();
		try {
			int nextByte = this.inputReader.read();
			while (nextByte != -1) {
				char nextChar = (char) nextByte;
				// '&' stops the skipping because it may start an entity that readNextWord keeps
				// inside a word.
				if (Character.isLetterOrDigit(nextChar) || nextChar == '&') {
					this.inputReader.unread(nextByte);
					return readChars;
				} else {
					readChars.add(nextChar);
					if (nextChar == '<') {
						// skip here to closing tag, if opening tag found
						readChars.addAll(readToClosingTag());
					}
				}
				nextByte = this.inputReader.read();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return readChars;
	}

	public void unread(List<Character> charsToUnread) {
		// The whole list is pushed back at once, so it is read again in its original order.
		this.inputReader.unread(charsToUnread);
	}

	private List<Character> peek(int amount) {
		return this.inputReader.peek(amount);
	}

	public List<Character> readPeekedChars() {
		return this.inputReader.readPeekedChars();
	}

}
