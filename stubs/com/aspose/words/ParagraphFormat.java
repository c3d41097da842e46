/* Stand-in for the commercial Aspose.Words library (not served by any registry): a plain stand-in that lets the project's Word export run; it renders nothing. */
package com.aspose.words;

public class ParagraphFormat {
	private final TabStopCollection tabStops = new TabStopCollection();

	public TabStopCollection getTabStops() {
		return tabStops;
	}

	public void setAlignment(int alignment) {
	}
}
