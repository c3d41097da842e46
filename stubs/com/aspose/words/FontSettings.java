/* Stand-in for the commercial Aspose.Words library (not served by any registry): a plain stand-in that lets the project's Word export run; it renders nothing. */
package com.aspose.words;

public class FontSettings {
	public void setFontsFolders(String[] folders, boolean recursive) {
	}
}
