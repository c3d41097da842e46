package com.seldetia.solrbrowser.control.resource.manipulator;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.resource.manipulator.helper.StreamReadResult;
import com.seldetia.solrbrowser.control.resource.manipulator.helper.TagData;
import com.seldetia.solrbrowser.control.resource.manipulator.helper.TagDataExtractor;
import com.seldetia.solrbrowser.util.impl.SHIArrayUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

/**
 * <br>
 * Uses the TagDataExtractor to manipulate only specific tags.<br>
 * Subclasses implement handleTag(TagData) for the tags set with setTagNames(String...).<br>
 * 
 */
public abstract class ATagManipulator extends AResourceManipulator {
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ATagManipulator.class);
	
	/**
	 * WRITE sends output to outStream, NOWRITE drops it, COLLECT buffers it for getCollected. Only
	 * WRITE tracks open tags.
	 */
	public static enum WriteMode {
		WRITE,
		NOWRITE,
		COLLECT
	};
	
	/**
	 * Elements without a close tag. They are compared in lower case and never go on tagStack, so
	 * no "</br>" is made up for them at the end of the stream.
	 */
	private static final Collection<String> VOID_TAGS = Arrays.asList("area",
																		"base",
																		"br",
																		"col",
																		"command",
																		"embed",
																		"hr",
																		"img",
																		"input",
																		"keygen",
																		"link",
																		"meta",
																		"param",
																		"source",
																		"track",
																		"wbr");
	
	private static final Predicate<TagData> IS_VOID_TAG = tagData -> VOID_TAGS.contains(tagData.getTagName().toLowerCase());
	
	private static final Predicate<TagData> IS_COMMENT = tagData -> tagData.isComment();
	
	private static final <T> Predicate<T> not(Predicate<T> predicate) {
		return predicate.negate();
	}
	
	/**
	 * Comments and void tags are excluded, so only tags that need a matching close tag are
	 * tracked.
	 */
	private static final Predicate<TagData> IS_TRACKED_TAG = not(IS_COMMENT).and(not(IS_VOID_TAG));
	
	private StringBuilder collectedChars = new StringBuilder();
	
	private WriteMode writeMode = WriteMode.WRITE;
	
	private SearchChar searchTags = null;
	
	protected Deque<String> tagStack = new ArrayDeque<>();
	
	protected TagDataExtractor extractor = new TagDataExtractor();
	
	/**
	 * Sets some tags that will be passed to the handleTag(TagData) method.<br/>
	 * 
	 * @param tagsToFind
	 *            Tags that will be passed to the handleTag(TagData) method.
	 */
	protected void setTagNames(String... tagsToFind) {
		// A null or empty call keeps the earlier tag set.
		if (SHIArrayUtil.isNullOrEmpty(tagsToFind)) {
			return;
		}
		// Reset so that a new call replaces the earlier tags rather than adding to them.
		searchTags = null;
		for (String tag : tagsToFind) {
			if (searchTags == null) {
				searchTags = fillSearchChar(tag);
			} else {
				fillSearchChar(tag, searchTags);
			}
		}
	}
	
	@Override
	public void run() {
		init();
		// as in AResourceManipulator.run: a manipulator with nothing to do (e.g. a link check without
		// links) has streamed the content on unchanged and closed it here
		if (!checkManipulatorData()) {
			return;
		}
		// Closing the writer flushes its buffered output, including the close tags written by
		// doAfterStream.
		try (OutputStreamWriter outputStream = new OutputStreamWriter(out, encoding);
			 InputStreamReader inputStream = new InputStreamReader(in, encoding)) {
			// Kept in fields so that readNextChar and the write methods use the decoding reader
			// and encoding writer.
			this.outStream = outputStream;
			this.inStream = inputStream;
			manipulate();
		} catch (UnsupportedEncodingException e) {
			LOGGER.error(MessageFormat.format("{0} is not supported.", encoding), e);
		} catch (IOException e) {
			LOGGER.error("An error occured while initializing the manipulator-pipe.", e);
		}
	}
	
	@Override
	protected void manipulate() {
		try {
			String currentTag;
			// readNextTag returns "" only when the stream ends before another '<', which ends the
			// loop.
			while (StringUtils.isNotEmpty((currentTag = readNextTag()))) {
				String originalTag = currentTag;
				// A null result from manipulateTag leaves the Optional empty, so the original tag
				// is written unchanged.
				Optional<String> manipulatedTag = extractor.extractTag(originalTag).map(this::manipulateTag);
				
				// writeString also tracks the tags, so tags that handleTag inserts are counted for
				// auto-closing.
				writeString(manipulatedTag.orElse(originalTag));
			}
			doAfterStream();
		} catch (IOException e) {
			LOGGER.error("An error occured while accessing (read/write) the manipulator-pipe.", e);
		}
	}
	
	private String manipulateTag(TagData tagData) {
		String tagName = tagData.getTagName();
		// Comments are only dropped when this manipulator's property enables it, and this check
		// runs before the search-tag check.
		if (tagData.isComment() && config.getBooleanEntry(getPropertyPrefix(), PropertieEntry.MANIPULATOR_DELETE_COMMENT)) {
			return "";
		}
		
		if (searchTags.contains(tagName)) {
			return handleTag(tagData);
		}
		// Null means "keep the tag as read".
		return null;
	}
	
	private StreamReadResult readNextChar() {
		try {
			// The last char read is kept in readByte. readNextTag uses it to tell whether the
			// previous read stopped on '<'.
			boolean endOfStreamReached = (readByte = inStream.read()) < 0;
			return new StreamReadResult(endOfStreamReached, readByte);
		} catch (IOException e) {
			LOGGER.error("An error occured while reading from the manipulator-pipe.", e);
			// A read error counts as the end of the stream, so every read loop ends.
			return new StreamReadResult(true, -1);
		}
	}
	
	/**
	 * Copies text up to the next '<' or the end, leaving readByte on that '<' or on -1.
	 */
	private void streamUntilNextTag() {
		StreamReadResult readResult = readNextChar();
		
		while (!readResult.isEndOfStreamReached() && !readResult.isTagStart()) {
			try {
				// A failed write is logged and reading goes on, so the remaining text is still
				// consumed.
				writeChar((char) readResult.getReadByte());
			} catch (IOException e) {
				LOGGER.error("An error occured while writing to the manipulator-pipe.", e);
			}
			readResult = readNextChar();
		}
	}
	
	private String readNextTag() {
		if (readByte != '<') {
			streamUntilNextTag();
		}
		StringBuilder tag = new StringBuilder();
		if (readByte == '<') {
			tag.append((char) readByte);
			StreamReadResult readResult = readNextChar();
			
			TagTracker tracker = new TagTracker(1, 0);
			// The tag is read until the tracker reports nothing unclosed. If the stream ends
			// first, the partial tag is returned as read.
			while (!readResult.isEndOfStreamReached()) {
				tag.append((char) readResult.getReadByte());
				tracker.track(readResult);
				
				if (!tracker.isAnyTagUnclosed()) {
					break;
				}
				readResult = readNextChar();
			}
		}
		return tag.toString();
	}
	
	/**
	 * Writes one char into the output-stream if writeMode is WRITE, or collects
	 * it if writeMode is COLLECT.<br>
	 * 
	 * @param character
	 *            Char to write.
	 * @throws IOException
	 *             If an I/O error occurs. In particular, an IOException may
	 *             be thrown if the output stream has been closed.
	 */
	private void writeChar(Character character) throws IOException {
		// NOWRITE falls through to default and drops the char.
		switch (writeMode) {
			case WRITE:
				outStream.write(character);
				break;
			case COLLECT:
				collectedChars.append(character);
				break;
			default:
		}
	}
	
	/**
	 * Writes out a string to the OutStream, if writeMode is WRITE, or collects
	 * it if writeMode is COLLECT.
	 * 
	 * @param str
	 *            String to write.
	 * @throws IOException
	 *             If an I/O error occurs while writing.
	 */
	protected void writeString(String str) throws IOException {
		switch (writeMode) {
			case WRITE:
				// Tracking runs before str is written, so close tags generated for orphaned start
				// tags come first. For example, with "div" open under "span", writing "</div>"
				// outputs "</span></div>". A self-closing tag is pushed and popped at once.
				extractor.extractAllTags(str).stream().filter(IS_TRACKED_TAG).forEach(tag -> {
					if (tag.isStartTag()) {
						trackStartTag(tag.getTagName());
					}
					if (tag.isCloseTag()) {
						trackCloseTag(tag.getTagName());
					}
				});
				outStream.write(str);
				break;
			case COLLECT:
				collectedChars.append(str);
				break;
			default:
		}
	}
	
	/**
	 * Sets the writeMode.
	 * 
	 * @param writeMode
	 *            WRITE for writing to the OutStream; NOWRITE for not writing at
	 *            all; COLLECT for collecting all chars written with
	 *            writeChar(Character) and writeString(String), to be returned
	 *            by getCollected(boolean).
	 */
	protected void setWriteMode(WriteMode writeMode) {
		this.writeMode = writeMode;
	}
	
	/**
	 * Returns the writeMode.
	 * 
	 * @return WriteMode
	 */
	protected WriteMode getWriteMode() {
		return writeMode;
	}
	
	/**
	 * Returns the string collected since the buffer was last cleared.
	 * 
	 * @param clear
	 *            If true, the buffer will be cleared.
	 * @return String that was collected.
	 */
	protected String getCollected(boolean clear) {
		String ret = collectedChars.toString();
		if (clear) {
			// With clear false, the next call returns this text again plus anything collected
			// since.
			collectedChars.setLength(0);
		}
		return ret;
	}
	
	/**
	 * Replaces the given tag with a different one or a different content or
	 * anything else.<br>
	 * 
	 * @param tagData
	 *            The Tag to handle.
	 * @return The handled tag.
	 */
	protected abstract String handleTag(TagData tagData);
	
	private void trackStartTag(String tagName) {
		// push adds at the head, so peek returns the most recently opened tag.
		tagStack.push(tagName);
	}
	
	private void trackCloseTag(String tagName) {
		// a close tag without a matching open tag cannot be matched
		if (!tagStack.contains(tagName)) {
			return;
		}
		if (!tagStack.peek().equals(tagName)) {
			// Inner tags still open above tagName get close tags, so the output stays nested.
			autoCloseOrphanedStartTagsUntil(tagName);
		}
		tagStack.pop();
	}
	
	private void autoCloseOrphanedStartTags() {
		autoCloseOrphanedStartTagsUntil(null);
	}
	
	private void autoCloseOrphanedStartTagsUntil(String targetTagName) {
		WriteMode originalWriteMode = getWriteMode();
		// Forced to WRITE so the generated close tags reach the output even while collecting or
		// suppressing. The earlier mode is restored afterwards.
		setWriteMode(WriteMode.WRITE);
		Iterator<String> tagStackIterator = tagStack.iterator();
		while (tagStackIterator.hasNext()) {
			String tagName = tagStackIterator.next();
			// With a null target no name matches, so every tag on the stack is closed.
			if (StringUtils.equals(tagName, targetTagName)) {
				break;
			}
			String closingTag = MessageFormat.format("</{0}>", tagName);
			try {
				writeString(closingTag);
			} catch (IOException e) {
				LOGGER.error(MessageFormat.format("Couldn't automatically correct missing closeTag for {0}", tagName),
								e);
			}
		}
		setWriteMode(originalWriteMode);
	}
	
	@Override
	protected void doAfterStream() {
		// xml requires that all opened tags need to be closed.
		// so, if the stream ends, we gotta check, if there are tags open
		// and if so, close them.
		autoCloseOrphanedStartTags();
	}
}
