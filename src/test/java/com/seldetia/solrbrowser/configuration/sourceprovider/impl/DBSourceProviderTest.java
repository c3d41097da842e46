package com.seldetia.solrbrowser.configuration.sourceprovider.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.updateSettings;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.After;
import org.junit.Test;

/**
 * Settings from the database: a valid DBPROPERTY row of the MariaDB database settings (read through the JNDI
 * data source of WEB-INF/jetty-env.xml) overrides the web.properties value ANALYTICS_TRACKERS that
 * xhtml/extras/analytics.xhtml shows, once the settings are reloaded (cacheclear); a row not VALID is not read.
 */
public class DBSourceProviderTest {

	/**
	 * Because of cacheclear=true, every request reloads the settings, so rows inserted by the test
	 * take effect immediately.
	 */
	private static final String PAGE = "/xhtml/extras/analytics.jsf?cacheclear=true";

	@After
	public void deleteRows() throws Exception {
		// Removes both rows and checks that the web.properties value shows again, so later tests
		// see the default.
		updateSettings("DELETE FROM DBPROPERTY WHERE PROPERTY_KEY IN (?, ?)", "ANALYTICS_TRACKERS", "ANALYTICS_PROPERTY_ID");
		assertTrue(WebappTestSupport.getBody(PAGE).contains("<li>solrbrowser</li>"));
	}

	@Test
	public void validRowOverridesWebProperties() throws Exception {
		updateSettings("INSERT INTO DBPROPERTY (PROPERTY_KEY, PROPERTY_VALUE, VALID) VALUES (?, ?, ?)", "ANALYTICS_TRACKERS",
				"fromdatabase", true);
		// This row is marked not VALID, so its value must not appear on the page.
		updateSettings("INSERT INTO DBPROPERTY (PROPERTY_KEY, PROPERTY_VALUE, VALID) VALUES (?, ?, ?)", "ANALYTICS_PROPERTY_ID",
				"UA-invalid", false);

		String page = WebappTestSupport.getBody(PAGE);
		assertTrue(page, page.contains("<li>fromdatabase</li>"));
		assertFalse(page, page.contains("<li>solrbrowser</li>"));
		assertFalse(page, page.contains("UA-invalid"));
	}
}
