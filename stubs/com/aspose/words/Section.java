/* Stand-in for the commercial Aspose.Words library (not served by any registry): a plain stand-in that lets the project's Word export run; it renders nothing. */
package com.aspose.words;

public class Section extends Node {
	private final HeaderFooterCollection headersFooters = new HeaderFooterCollection();

	public HeaderFooterCollection getHeadersFooters() {
		return headersFooters;
	}
}
