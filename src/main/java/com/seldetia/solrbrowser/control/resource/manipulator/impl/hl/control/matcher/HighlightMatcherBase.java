package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.reader.MatchingStreamReader;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingResult;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTree;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTreeNode;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.util.HighlightUtil;
import com.seldetia.solrbrowser.util.impl.LazyValue;

import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Base class for the {@link IHighlightMatcher} interface. Should be used in order to eliminate
 * common code of implementors.
 */
public abstract class HighlightMatcherBase implements IHighlightMatcher {

	/**
	 * Created on first use, so the logger is named after the runtime subclass.
	 */
	protected LazyValue<ISHILogger> LOGGER = new LazyValue<>(() -> ShiLoggerFactory.getLogger(getClass()));

	protected MatchingStreamReader reader;
	protected OutputStreamWriter output;

	@Override
	public void init(PipedInputStream input, PipedOutputStream output) {
		// Both piped streams are wrapped here; the output encodes as UTF-8.
		this.reader = new MatchingStreamReader(input);
		this.output = new OutputStreamWriter(output, StandardCharsets.UTF_8);
	}

	@Override
	public void init(MatchingStreamReader input, OutputStreamWriter output) {
		this.reader = input;
		this.output = output;
	}

	@Override
	public MatchingResult streamUntilNextMatch(MatchingTree termsToMatch) {
		// The empty result is returned when input ends without a match.
		MatchingResult result = new MatchingResult();
		streamToNextWord();
		List<Character> currentWord = reader.readNextWord();
		// Non-matching words are copied to the output unchanged; a matching word is not written
		// here, so the caller outputs it through a highlighter.
		while (result.getToHighlight().isEmpty() && !currentWord.isEmpty()) {
			MatchingResult matchResult = matchWord(termsToMatch, currentWord);
			if (matchResult.isMatchFound()) {
				result = matchResult;
				break;
			} else {
				HighlightUtil.outputChars(output, currentWord);
				streamToNextWord();
			}
			currentWord = reader.readNextWord();
		}
		return result;
	}

	/**
	 * Consumes one logical character from the iterator: a plain character, an entity or a whole
	 * tag. Returns the next tree node, or null when nothing matches.
	 */
	protected MatchingTreeNode matchCharacter(Iterator<Character> charIterator, MatchingTreeNode currentNode) {
		MatchingTreeNode nextNode = null;
		Character currentChar = charIterator.next();
		switch (currentChar) {
		case '&':
			// check if we have an entity
			// we will do this similar to the tag matching via a own Iterator
			List<Character> entityChars = new ArrayList<>();
			entityChars.add(currentChar);
			// Reads at most the allowed entity length, so a lone ampersand does not consume the
			// rest of the word.
			entityChars.addAll(readUntil(';', HighlightUtil.MAX_ENTITY_LENGTH, charIterator));
			Iterator<Character> subIterator;
			// did we find an entity?
			if (entityChars.contains(';')) {
				String escapedEntity = HighlightUtil.charListToString(entityChars);
				String unescapedEntity = StringEscapeUtils.unescapeHtml4(escapedEntity);
				// unescaping has worked in case we have a different set on entity
				// chars now
				if (!escapedEntity.equals(unescapedEntity)) {
					List<Character> unescapedEntityChars = new ArrayList<>();
					for (char c : unescapedEntity.toCharArray()) {
						unescapedEntityChars.add(Character.valueOf(c));
					}
					subIterator = unescapedEntityChars.iterator();
				} else {
					// this entity is unknown and cannot be unescaped
					LOGGER.get().warn(
							MessageFormat.format("Found unknown entity {0}. Ignoring it.", escapedEntity));
					// An unknown entity yields no characters, so nextNode stays null and the match
					// fails.
					subIterator = Collections.<Character> emptyIterator();
				}
			} else {
				// Without a semicolon this is not an entity, so the ampersand is matched as a
				// literal character.
				subIterator = entityChars.iterator();
				nextNode = performMatching(subIterator.next(), currentNode);
				if (nextNode == null) {
					break;
				}
			}
			// match the remaining entity chars one by one
			while (subIterator.hasNext()) {
				// Each recursive call continues from the node reached by the previous character and
				// stops as soon as a character does not match.
				nextNode = matchCharacter(subIterator, nextNode != null ? nextNode : currentNode);
				if (nextNode == null) {
					break;
				}
			}
			break;
		case '<':
			// skip tag
			skipTag(charIterator);
			// Tags are transparent to matching; the tree position does not change.
			nextNode = currentNode;
			break;
		default:
			// match any other characters
			nextNode = performMatching(currentChar, currentNode);
		}
		return nextNode;
	}

	private MatchingTreeNode performMatching(char charToTest, MatchingTreeNode nodeToMatch) {
		MatchingTreeNode nextNode = null;
		// Returns null when the node has no child for this character, which ends the match.
		if (nodeToMatch.hasChild(charToTest)) {
			nextNode = nodeToMatch.getChild(charToTest);
		}
		return nextNode;
	}

	/**
	 * Reads the characters up to the next word and writes them to the output
	 */
	protected void streamToNextWord() {
		List<Character> charsBetweenWords = reader.readToNextWord();
		HighlightUtil.outputChars(output, charsBetweenWords);
	}

	/**
	 * Reads the next characters until charToMatch is encountered (inclusive) or maxTries is reached
	 * 
	 * @return a list of all found characters
	 */
	protected List<Character> readUntil(char charToMatch, int maxTries, Iterator<Character> charIterator) {
		List<Character> readChars = new ArrayList<>();
		// Stops after maxTries characters or when the input ends, so the result may not contain
		// charToMatch.
		for (int i = 0; i < maxTries && charIterator.hasNext(); i++) {
			Character nextChar = charIterator.next();
			readChars.add(nextChar);
			if (nextChar.charValue() == charToMatch) {
				break;
			}
		}
		return readChars;
	}

	/**
	 * Discards characters up to and including stopChar, or all of them if stopChar never appears.
	 */
	private void ignoreUntil(char stopChar, Iterator<Character> charIterator) {
		while (charIterator.hasNext()) {
			char nextChar = charIterator.next().charValue();
			if (nextChar == stopChar) {
				break;
			}
		}
	}

	protected void skipTag(Iterator<Character> charIterator) {
		ignoreUntil('>', charIterator);
	}
}
