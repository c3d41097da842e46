package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher;

import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.reader.MatchingStreamReader;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingResult;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingTree;

import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.List;

/**
 * Responsible for matching a set of terms to an character input stream and
 * writing the input stream to an output stream.<br>
 * Therefore at first the {@link #init(PipedInputStream, PipedOutputStream)} has to be
 * invoked before executing any other method.
 */
public interface IHighlightMatcher {

	/**
	 * Initializes the input and output streams which should be used for reading from and writing to
	 */
	void init(PipedInputStream pipedInputStream, PipedOutputStream output);
	
	/**
	 * Initializes the input and output streams which should be used for reading from and writing to
	 */
	void init(MatchingStreamReader inputReader, OutputStreamWriter outputWriter);

	/**
	 * Writes the input to the output while matching it until a match has been found.
	 */
	MatchingResult streamUntilNextMatch(MatchingTree toMatch);

	/**
	 * Check if the passed term matches
	 */
	public MatchingResult matchWord(MatchingTree termsToMatch, List<Character> wordToMatch);
}
