package com.seldetia.solrbrowser.start;

import static org.junit.Assert.assertEquals;

import com.seldetia.solrbrowser.stub.solr.SolrLauncher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.eclipse.jetty.server.Server;

/**
 * Starts, once per test JVM, the Solr of the sample data (port 8983, the port web.properties names)
 * and the webapp on src/main/webapp, as the README start does; both stop when the JVM ends. Tests
 * talk to the webapp over HTTP with one shared cookie store (one session).
 */
public final class WebappTestSupport {

	private static String base;
	private static boolean solrStarted;

	private WebappTestSupport() {
	}

	/** The URL of a core of the shared Solr (e.g. "notes"), starting Solr on first use. */
	public static synchronized String solrCore(String type) throws Exception {
		if (!solrStarted) {
			SolrLauncher.start(8983, Paths.get("target/solr-start-test"));
			solrStarted = true;
		}
		return SolrLauncher.coreUrl(type);
	}

	/** The webapp's base URL (http://localhost:port/solrbrowser), starting Solr and the webapp on first use. */
	public static synchronized String base() throws Exception {
		if (base == null) {
			WebappStarter.useLogConfig();
			CookieHandler.setDefault(new CookieManager());
			solrCore("fts");
			Server server = WebappStarter.start(0, Paths.get("src/main/webapp"),
					Paths.get(System.getProperty("start.classes", "target/classes")),
					Paths.get("target/webapp-start-test"));
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					server.stop();
					SolrLauncher.stop();
				} catch (Exception e) {
					// the JVM ends anyway
				}
			}));
			base = WebappStarter.baseUrl(server);
		}
		return base;
	}

	/** Drops the session cookie, so the next request starts a new session (no state of other tests). */
	public static void newSession() throws Exception {
		base();
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	/** GETs a path below the webapp; returns the HTTP status and the body as "status\nbody". */
	public static Response get(String path) throws Exception {
		return send(path, null, null);
	}

	/** GETs a path below the webapp, asserts that it answers 200 and returns the body. */
	public static String getBody(String path) throws Exception {
		Response response = get(path);
		assertEquals(response.toString(), 200, response.status);
		return response.body;
	}

	/**
	 * Logs the session in as the sample user demo (xhtml/login.jsf); users who are not logged in find the demo
	 * documents only.
	 */
	public static void loginDemo() throws Exception {
		Response login = post("/xhtml/login.jsf", "username=demo&password=demo", "application/x-www-form-urlencoded");
		assertEquals(login.toString(), true, login.body.contains("Logged in as demo."));
	}

	/** POSTs a body (e.g. a form, content type application/x-www-form-urlencoded) to a path below the webapp. */
	public static Response post(String path, String body, String contentType) throws Exception {
		return send(path, body, contentType);
	}

	private static Response send(String path, String body, String contentType) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		return new Response(status, connection.getHeaderField("Location"), read(in));
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			stream.transferTo(out);
			return out.toString(StandardCharsets.UTF_8.name());
		}
	}

	/** Status, redirect target and body of one answer. */
	public static final class Response {
		public final int status;
		public final String location;
		public final String body;

		Response(int status, String location, String body) {
			this.status = status;
			this.location = location;
			this.body = body;
		}

		@Override
		public String toString() {
			return status + (location != null ? " -> " + location : "") + "\n" + body;
		}
	}
}
