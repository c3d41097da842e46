/* Stand-in for the commercial Aspose.Words library (not served by any registry): a plain stand-in that lets the project's Word export run; it renders nothing. */
package com.aspose.words;

public class ImageData {
	public int getImageType() {
		return 0;
	}

	public void save(String fileName) {
	}
}
