package com.seldetia.solrbrowser.control.resource.manipulator.helper;

/**
 * Result of reading one character from the manipulator input: the character read (-1 at the end
 * of the stream) and whether the end of the stream was reached.
 */
public class StreamReadResult {

	private final boolean endOfStreamReached;

	/**
	 * Holds a char code from Reader.read, or -1 at the end of the stream.
	 */
	private final int readByte;

	/**
	 * readNextChar passes (true, -1) on a read error, so an error looks like the end of the
	 * stream.
	 */
	public StreamReadResult(boolean endOfStreamReached, int readByte) {
		this.endOfStreamReached = endOfStreamReached;
		this.readByte = readByte;
	}

	public boolean isEndOfStreamReached() {
		return endOfStreamReached;
	}

	public int getReadByte() {
		return readByte;
	}

	/**
	 * True if the character read opens a tag ('&lt;').
	 */
	public boolean isTagStart() {
		// The end check keeps a -1 at the end of the stream from counting as a char.
		return !endOfStreamReached && readByte == '<';
	}

	/**
	 * True if the character read closes a tag ('&gt;').
	 */
	public boolean isTagEnd() {
		return !endOfStreamReached && readByte == '>';
	}
}
