/* Stand-in for the commercial Aspose.Words library (not served by any registry): a plain stand-in that lets the project's Word export run; it renders nothing. */
package com.aspose.words;

public final class NodeType {
	public static final int PARAGRAPH = 8;
	public static final int RUN = 21;
	public static final int SHAPE = 18;
}
