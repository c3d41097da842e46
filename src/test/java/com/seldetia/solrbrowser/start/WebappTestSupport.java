package com.seldetia.solrbrowser.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.seldetia.solrbrowser.configuration.manager.impl.ConfigurationServiceImpl;
import com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.impl.DefaultSourceProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.impl.FileSourceProvider;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.stub.solr.SolrLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;

/**
 * Starts, once per test JVM, the Solr of the sample data (port 8983, the port web.properties names)
 * and the webapp on src/main/webapp, as the README start does; both stop when the JVM ends. Tests
 * talk to the webapp over HTTP with one shared cookie store (one session).
 */
public final class WebappTestSupport {

	/**
	 * This text must not occur in any field value or file content, or the multipart body breaks.
	 */
	private static final String BOUNDARY = "----webapptest";

	/**
	 * Takes the first match and expects name before value in the tag.
	 */
	private static final Pattern VIEW_STATE = Pattern.compile("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]+)\"");

	/**
	 * These stay null or false until first use and are shared by every test in the JVM.
	 */
	private static String base;
	private static boolean solrStarted;
	private static GreenMail mail;

	private WebappTestSupport() {
	}

	/** The URL of a core of the shared Solr (e.g. "notes"), starting Solr on first use. */
	public static synchronized String solrCore(String type) throws Exception {
		// Solr starts once; later calls only look up the core URL.
		if (!solrStarted) {
			SolrLauncher.start(8983, Paths.get("target/solr-start-test"));
			solrStarted = true;
		}
		return SolrLauncher.coreUrl(type);
	}

	/**
	 * The mail server of the tests (GreenMail, SMTP on 3025, the port that the pom gives the test JVM as
	 * mail.smtp.port, and IMAP on 3143), started on first use; read what a job sent with its
	 * getReceivedMessages() or waitForIncomingEmail(...).
	 */
	public static synchronized GreenMail mail() {
		if (mail == null) {
			mail = new GreenMail(ServerSetupTest.SMTP_IMAP);
			mail.start();
			// The server is never stopped between tests, so received mails keep piling up.
			Runtime.getRuntime().addShutdownHook(new Thread(mail::stop));
		}
		return mail;
	}

	/** The webapp's base URL (http://localhost:port/solrbrowser), starting Solr and the webapp on first use. */
	public static synchronized String base() throws Exception {
		if (base == null) {
			// The log configuration has to be set before anything logs.
			WebappStarter.useLogConfig();
			// Installed before the first request, so HttpURLConnection keeps the session cookie.
			// It holds for every connection in the JVM.
			CookieHandler.setDefault(new CookieManager());
			// Solr comes up before the webapp. The "fts" URL is not used here.
			solrCore("fts");
			// Port 0 avoids a clash with a starter already running on 8080.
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
			// Set last. If the start throws, base stays null and the next call tries again.
			base = WebappStarter.baseUrl(server);
		}
		return base;
	}

	/** Drops the session cookie, so the next request starts a new session (no state of other tests). */
	public static void newSession() throws Exception {
		// base() installs the CookieManager the cast below needs.
		base();
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	/**
	 * GETs a path below the webapp, or an absolute http URL (e.g. a stand-in's); returns the HTTP status and the
	 * body as "status\nbody".
	 */
	public static Response get(String path) throws Exception {
		return send(path, null, null);
	}

	/** GETs a path below the webapp, asserts that it answers 200 and returns the body. */
	public static String getBody(String path) throws Exception {
		Response response = get(path);
		// On a failure the message shows the status, the redirect target and the body.
		assertEquals(response.toString(), 200, response.status);
		return response.body;
	}

	/**
	 * Logs the session in as the sample user demo (xhtml/login.jsf); users who are not logged in find the demo
	 * documents only.
	 */
	public static void loginDemo() throws Exception {
		String login = login("demo", "demo");
		assertEquals(login, true, login.contains("Logged in as demo."));
	}

	/** Posts user name and password to the login page (xhtml/login.jsf) and returns the page it answers. */
	public static String login(String user, String password) throws Exception {
		return post("/xhtml/login.jsf", "username=" + enc(user) + "&password=" + enc(password),
				"application/x-www-form-urlencoded").body;
	}

	/** POSTs a body (e.g. a form, content type application/x-www-form-urlencoded) to a path below the webapp or a URL. */
	public static Response post(String path, String body, String contentType) throws Exception {
		// The body is sent as UTF-8, and the content type names no charset.
		return send(path, body.getBytes(StandardCharsets.UTF_8), contentType);
	}

	/** The JSF view state of a page (the first form's), for a form POST back to it; asserts that the page has one. */
	public static String viewState(String page) {
		Matcher viewState = VIEW_STATE.matcher(page);
		assertTrue(page, viewState.find());
		return viewState.group(1);
	}

	/**
	 * Submits a JSF form as a browser does: GETs the page at path, then POSTs to it (path without its query) the form's
	 * id, the pressed button, the fields given as name, value, name, value, ... and the page's view state.
	 */
	public static Response submit(String path, String form, String button, String... fields) throws Exception {
		Response page = get(path);
		StringBuilder body = new StringBuilder(enc(form) + "=" + enc(form) + "&" + enc(button) + "=" + enc(button));
		for (int i = 0; i < fields.length; i += 2) {
			body.append('&').append(enc(fields[i])).append('=').append(enc(fields[i + 1]));
		}
		body.append("&javax.faces.ViewState=").append(enc(viewState(page.body)));
		// The query is stripped for the POST: "/x.jsf?id=3" posts to "/x.jsf", so query parameters
		// only reach the GET.
		return post(path.replaceFirst("\\?.*", ""), body.toString(), "application/x-www-form-urlencoded");
	}

	/**
	 * Submits a JSF upload form (multipart/form-data) as a browser does: as {@link #submit}, with the file content
	 * (named fileName, of the content type given) as the form's field fileField.
	 */
	public static Response upload(String path, String form, String button, String fileField, String fileName,
			String contentType, byte[] content, String... fields) throws Exception {
		// The view state comes from a GET of the full path, query included.
		String[] formFields = { form, form, button, button, "javax.faces.ViewState", viewState(get(path).body) };
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] named : new String[][] { formFields, fields }) {
			for (int i = 0; i < named.length; i += 2) {
				// Values are written raw, with no encoding, between CRLF lines.
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + named[i] + "\"\r\n\r\n"
						+ named[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
			}
		}
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		// Like submit, this posts to the path without its query.
		return send(path.replaceFirst("\\?.*", ""), body.toByteArray(), "multipart/form-data; boundary=" + BOUNDARY);
	}

	/** A value encoded for a URL query or a form body. */
	public static String enc(String value) throws Exception {
		// Spaces become '+', which form bodies and query strings read as a space.
		return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
	}

	/** The settings of the webapp (WEB-INF/properties/global/web.properties) through the program's configuration service. */
	public static ConfigurationServiceImpl settings() {
		ConfigurationServiceImpl config = new ConfigurationServiceImpl();
		// A relative path, so tests must run with the project root as working directory.
		config.setSingleSourceProvider(new FileSourceProvider("src/main/webapp/WEB-INF/properties/global/web.properties"));
		return config;
	}

	/** A model facade whose settings are the properties file given (through the program's DefaultSourceProvider). */
	public static ModelFacade facade(File properties) {
		DefaultSourceProvider provider = new DefaultSourceProvider();
		provider.setDefaultPropertiesFile(properties.getAbsolutePath());
		ConfigurationServiceImpl config = new ConfigurationServiceImpl();
		config.setSourceProviders(Collections.<ISourceProvider>singletonList(provider));
		ModelFacade facade = new ModelFacade();
		facade.setConfiguration(config);
		return facade;
	}

	/** Runs an SQL update with the values given on the MariaDB settings database (its DBPROPERTY rows override web.properties). */
	public static void updateSettings(String sql, Object... values) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:mariadb://localhost:3306/settings", "solrbrowser",
				"solrbrowser"); PreparedStatement statement = con.prepareStatement(sql)) {
			// JDBC parameters count from 1.
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
		}
	}

	private static Response send(String path, byte[] body, String contentType) throws Exception {
		// Anything starting with "http" is taken as a full URL. Other paths get base() in front
		// and must start with "/".
		HttpURLConnection connection = (HttpURLConnection) new URL(path.startsWith("http") ? path : base() + path).openConnection();
		// Redirects are not followed, so callers see the 3xx status and its Location.
		connection.setInstanceFollowRedirects(false);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
		}
		int status = connection.getResponseCode();
		// For a status of 400 or more getInputStream throws, so the error stream is read; it may
		// be null.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		return new Response(status, connection.getHeaderField("Location"), read(in));
	}

	private static String read(InputStream in) throws IOException {
		// No stream gives an empty body.
		if (in == null) {
			return "";
		}
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			stream.transferTo(out);
			// Decoded as UTF-8 whatever charset the answer names.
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
