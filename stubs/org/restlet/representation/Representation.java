/* Stand-in for Restlet's Representation (Restlet is not served by Maven Central): the body of a
 * response, held in memory. */
package org.restlet.representation;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Representation {

	private final byte[] content;

	public Representation(byte[] content) {
		this.content = content;
	}

	public boolean isAvailable() {
		return content != null;
	}

	public boolean isEmpty() {
		return content == null || content.length == 0;
	}

	public InputStream getStream() {
		return new ByteArrayInputStream(content);
	}
}
