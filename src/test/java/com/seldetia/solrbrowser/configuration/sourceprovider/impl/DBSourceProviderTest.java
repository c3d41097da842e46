package com.seldetia.solrbrowser.configuration.sourceprovider.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.Test;

/**
 * Settings from the database: a valid DBPROPERTY row of the MariaDB database settings (read through the JNDI
 * data source of WEB-INF/jetty-env.xml) overrides the web.properties value ANALYTICS_TRACKERS that
 * xhtml/extras/analytics.xhtml shows, once the settings are reloaded (cacheclear); a row not VALID is not read.
 */
public class DBSourceProviderTest {

	private static final String PAGE = "/xhtml/extras/analytics.jsf?cacheclear=true";

	@After
	public void deleteRows() throws Exception {
		update("DELETE FROM DBPROPERTY WHERE PROPERTY_KEY IN (?, ?)", "ANALYTICS_TRACKERS", "ANALYTICS_PROPERTY_ID");
		assertTrue(WebappTestSupport.getBody(PAGE).contains("<li>solrbrowser</li>"));
	}

	@Test
	public void validRowOverridesWebProperties() throws Exception {
		update("INSERT INTO DBPROPERTY (PROPERTY_KEY, PROPERTY_VALUE, VALID) VALUES (?, ?, ?)", "ANALYTICS_TRACKERS",
				"fromdatabase", true);
		update("INSERT INTO DBPROPERTY (PROPERTY_KEY, PROPERTY_VALUE, VALID) VALUES (?, ?, ?)", "ANALYTICS_PROPERTY_ID",
				"UA-invalid", false);

		String page = WebappTestSupport.getBody(PAGE);
		assertTrue(page, page.contains("<li>fromdatabase</li>"));
		assertFalse(page, page.contains("<li>solrbrowser</li>"));
		assertFalse(page, page.contains("UA-invalid"));
	}

	private static void update(String sql, Object... values) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:mariadb://localhost:3306/settings", "solrbrowser",
				"solrbrowser"); PreparedStatement statement = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
		}
	}
}
