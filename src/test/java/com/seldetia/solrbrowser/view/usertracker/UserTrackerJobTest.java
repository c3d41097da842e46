package com.seldetia.solrbrowser.view.usertracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

/**
 * User tracker: its page answers without a database (no tracked users; with a user chosen it needs one), and SourceMapFilter names the
 * source map of scripts, static and JSF resources alike.
 */
public class UserTrackerJobTest {

	@Test
	public void trackerPageAndSourceMaps() throws Exception {
		WebappTestSupport.Response page = WebappTestSupport.get("/xhtml/extras/usertracker.jsf");
		assertEquals(page.toString(), 200, page.status);
		assertTrue(page.body, page.body.contains("logins: 0, time 0h 0m"));

		assertEquals("../resources/js/shiTag.js.map", sourceMap("/resources/js/shiTag.js"));
		assertEquals("../resources/js/shiTag.js.map", sourceMap("/javax.faces.resource/shiTag.js.jsf?ln=js"));
		assertNull(sourceMap("/xhtml/extras/analytics.jsf"));
	}

	private static String sourceMap(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(WebappTestSupport.base() + path).openConnection();
		assertEquals(path, 200, connection.getResponseCode());
		return connection.getHeaderField("X-SourceMap");
	}
}
