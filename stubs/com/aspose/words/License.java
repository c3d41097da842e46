/* Stand-in for the commercial Aspose.Words library (not served by any registry): a plain stand-in that lets the project's Word export run; it renders nothing. */
package com.aspose.words;

public class License {
	/** No licence key is accepted by this stand-in. */
	public void setLicense(java.io.InputStream stream) throws Exception {
		throw new IllegalStateException("licence refused");
	}
}
