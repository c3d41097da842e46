/*
 * Drives the portal page over HTTP and checks the portlet containers it renders. Each new session
 * is started by clearing the default cookie handler's store. Logins go through a form post. Test
 * data is written straight into Solr cores with a commit. The After method logs out and deletes
 * what the tests stored, so each test starts from the defaults.
 */
package com.seldetia.solrbrowser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

/**
 * Portal through xhtml/extras/portal.xhtml: the default layout of the settings, a layout sent by the page
 * and, for a logged-in user, kept in the notes core for the next session; the downloads portlet.
 */
public class PortletJobTest {

	private static final String FORM = "application/x-www-form-urlencoded";
	/** tree fields of a node below "First Aid" */
	private static final String NODE = "\"aliasChain\":\"handbook/firstaid/dltest\",\"parentAliasChain\":\"handbook/firstaid\","
			+ "\"itemCounter\":\"000001-000002-000009\",\"level\":2,\"level0\":\"handbook\",\"level1\":\"firstaid\","
			+ "\"level2\":\"dltest\",\"hasChildren\":false,\"demo\":\"true\"";

	@After
	public void cleanUp() throws Exception {
		WebappTestSupport.get("/xhtml/login.jsf?logout=true");
		// Deletes the notes entry the stored layout is kept under, and the dltest documents added
		// by the downloads test.
		update("notes", "{\"delete\":{\"id\":\"solrbrowserdemoPortlets\"}}");
		update("cdp", "{\"delete\":{\"query\":\"alias:dltest\"}}");
	}

	@Test
	public void layoutOfALoggedInUserOutlivesTheSession() throws Exception {
		newSession();
		// In the expected strings, + marks an expanded portlet and - a collapsed one, matching the
		// expanded flags of the layout sent below.
		assertContainers(page(""), "left: favorites- history-", "right: downloads+ news-");

		WebappTestSupport.post("/xhtml/login.jsf", "username=demo&password=demo", FORM);
		String layout = "[{\"containerId\":\"left\",\"portlets\":[{\"portletId\":\"history\",\"expanded\":\"true\"},"
				+ "{\"portletId\":\"news\",\"expanded\":\"false\"}]}]";
		// The sent layout names only history and news for left; favorites, not named, stays left
		// after them, and news leaves the right container.
		String[] expected = { "left: history+ news- favorites-", "right: downloads+" };
		assertContainers(page("?portletInfo=" + URLEncoder.encode(layout, "UTF-8")), expected);

		// anonymous: the defaults; the user's next session: the stored layout
		newSession();
		assertContainers(page(""), "left: favorites- history-", "right: downloads+ news-");
		newSession();
		WebappTestSupport.post("/xhtml/login.jsf", "username=demo&password=demo", FORM);
		assertContainers(page(""), expected);
	}

	@Test
	public void downloadsListTheFilesOfTheDocumentsNode() throws Exception {
		// Both documents share the dltest node, each with its own docCounter, and are committed,
		// so the page sees them at once.
		update("cdp", "[{\"id\":\"dltest-a\",\"alias\":\"dltest\",\"src\":\"docs/dltest/a.pdf\",\"title\":\"Checklist\","
				+ "\"type\":\"document\",\"docCounter\":0," + NODE + "},"
				+ "{\"id\":\"dltest-b\",\"alias\":\"dltest\",\"src\":\"docs/dltest/b.pdf\",\"title\":\"Form\","
				+ "\"type\":\"document\",\"docCounter\":1," + NODE + "}]");

		String body = page("?docId=docs/dltest/a.pdf");
		assertTrue(body, body.contains("2 downloads"));
		assertTrue(body, body.contains("docId=docs/dltest/b.pdf\">b.pdf</a>"));

		// a document alone on its node has nothing beside it
		body = page("?docId=docs/fire/extinguishers.html");
		assertTrue(body, body.contains("0 downloads"));
	}

	private static void assertContainers(String body, String... containers) {
		for (String container : containers) {
			// Runs of whitespace are collapsed to one space so the checks do not depend on the
			// page's line breaks and indentation.
			assertTrue(body, body.replaceAll("\\s+", " ").contains(container));
		}
	}

	private static String page(String query) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get("/xhtml/extras/portal.jsf" + query);
		assertEquals(response.toString(), 200, response.status);
		return response.body;
	}

	/**
	 * Removing all cookies drops the session cookie, so the next request starts a new anonymous
	 * session.
	 */
	private static void newSession() {
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	private static void update(String core, String json) throws Exception {
		// Posts JSON to the core's update handler with commit=true so the change is visible to the
		// next request; any status but 200 fails the test.
		HttpURLConnection connection = (HttpURLConnection) new URL(WebappTestSupport.solrCore(core) + "/update?commit=true")
				.openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, connection.getResponseCode());
	}
}
