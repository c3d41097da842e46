/* Stand-in for Restlet's ClientResource (Restlet is not served by Maven Central): a small HTTP
 * client over java.net that GETs one URL. */
package org.restlet.resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.restlet.representation.Representation;

public class ClientResource {

	private final String uri;

	public ClientResource(String uri) {
		this.uri = uri;
	}

	/** Sends a GET request; a status other than 2xx is thrown as an IOException. */
	public Representation get() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try {
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				// Restlet throws a ResourceException here; this stub throws an IOException
				// instead.
				throw new IOException("HTTP " + status + " for " + uri);
			}
			try (InputStream in = connection.getInputStream()) {
				return new Representation(in.readAllBytes());
			}
		} finally {
			connection.disconnect();
		}
	}
}
