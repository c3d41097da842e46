/* Stand-in for the commercial Aspose.Words library (not served by any registry): a plain stand-in that lets the project's Word export run; it renders nothing. */
package com.aspose.words;

public class Shape extends Node {
	public boolean hasImage() {
		return false;
	}

	public ImageData getImageData() {
		return new ImageData();
	}

	public double getWidth() {
		return 0;
	}

	public void setWidth(double width) {
	}
}
