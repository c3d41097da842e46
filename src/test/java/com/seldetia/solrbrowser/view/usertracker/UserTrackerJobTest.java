/*
 * Drives the running webapp over HTTP. One test logs in and out through the login form and reads
 * the tracker page before and after, to see the login counted. The other test checks which
 * responses carry an X-SourceMap header. The login count is read from the page text with LOGINS,
 * so the format "logins: N," is part of what is tested.
 */
package com.seldetia.solrbrowser.view.usertracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * User tracker: a login through xhtml/login.xhtml is written to the MariaDB database usertracker and counted on
 * its page, and SourceMapFilter names the source map of scripts, static and JSF resources alike.
 */
public class UserTrackerJobTest {

	private static final Pattern LOGINS = Pattern.compile("logins: (\\d+),");

	@Test
	public void trackerPageCountsALogin() throws Exception {
		// A new session starts logged out, so the posted form performs a real login.
		WebappTestSupport.newSession();
		int before = logins();
		String login = WebappTestSupport.post("/xhtml/login.jsf", "username=demo&password=demo",
				"application/x-www-form-urlencoded").body;
		assertTrue(login, login.contains("Logged in as demo."));
		WebappTestSupport.get("/xhtml/login.jsf?logout=true");

		// Exactly one more login is expected, which holds only while no other login of demo
		// happens between the two reads.
		assertEquals(before + 1, logins());
		String users = WebappTestSupport.getBody("/xhtml/extras/usertracker.jsf");
		assertTrue(users, Pattern.compile("users: \\[[^\\]]*\\bdemo\\b").matcher(users).find());
	}

	private static int logins() throws Exception {
		String page = WebappTestSupport.getBody("/xhtml/extras/usertracker.jsf?user=demo");
		Matcher count = LOGINS.matcher(page);
		assertTrue(page, count.find());
		return Integer.parseInt(count.group(1));
	}

	@Test
	public void sourceMaps() throws Exception {
		assertEquals("../resources/js/shiTag.js.map", sourceMap("/resources/js/shiTag.js"));
		assertEquals("../resources/js/shiTag.js.map", sourceMap("/javax.faces.resource/shiTag.js.jsf?ln=js"));
		// A JSF page gets no header, so the value is null.
		assertNull(sourceMap("/xhtml/extras/analytics.jsf"));
	}

	private static String sourceMap(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(WebappTestSupport.base() + path).openConnection();
		// The status is asserted first, so a missing header never comes from an error page.
		assertEquals(path, 200, connection.getResponseCode());
		return connection.getHeaderField("X-SourceMap");
	}
}
