package com.seldetia.solrbrowser.configuration.sourceprovider.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seldetia.solrbrowser.configuration.manager.impl.HibernateServiceProvider;
import com.seldetia.solrbrowser.configuration.manager.impl.PropertiesContainer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assume;
import org.junit.Test;

/**
 * Runs only with an H2 driver on the test classpath.
 */
public class DBSourceProviderTest {

	private static final String URL = "jdbc:h2:mem:dbsourceprovider;DB_CLOSE_DELAY=-1";

	@Test
	public void loadsValidPropertiesFromDatabase() throws Exception {
		try {
			Class.forName("org.h2.Driver");
		} catch (ClassNotFoundException e) {
			Assume.assumeNoException("no H2 driver on the classpath", e);
		}
		Map<String, String> settings = new HashMap<>();
		settings.put("hibernate.connection.driver_class", "org.h2.Driver");
		settings.put("hibernate.connection.url", URL);
		settings.put("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
		settings.put("hibernate.hbm2ddl.auto", "create");
		HibernateServiceProvider hibernate = new HibernateServiceProvider();
		hibernate.setHibernateProperties(settings);
		hibernate.getHibernateTemplate(); // creates the table

		try (Connection con = DriverManager.getConnection(URL);
				PreparedStatement insert = con.prepareStatement(
						"insert into DBPROPERTY (ID, PROPERTY_KEY, PROPERTY_VALUE, VALID) values (?, ?, ?, ?)")) {
			Object[][] rows = {{1L, "global.APP.ID", "demo", true}, {2L, "global.temp", "/tmp/old", false}};
			for (Object[] row : rows) {
				for (int i = 0; i < row.length; i++) {
					insert.setObject(i + 1, row[i]);
				}
				insert.executeUpdate();
			}
		}

		DBSourceProvider provider = new DBSourceProvider();
		provider.setHibernateService(hibernate);
		PropertiesContainer properties = provider.getProperties();

		assertEquals("demo", properties.getProperty("global.APP.ID"));
		assertNull(properties.getProperty("global.temp"));
	}
}
