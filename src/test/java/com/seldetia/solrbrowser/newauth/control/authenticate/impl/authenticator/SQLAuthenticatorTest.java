package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.seldetia.solrbrowser.configuration.manager.impl.ConfigurationServiceImpl;
import com.seldetia.solrbrowser.configuration.sourceprovider.impl.FileSourceProvider;
import com.seldetia.solrbrowser.newauth.control.usermanagement.impl.SQLUserDataProvider;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SQL login (sqlAuthenticator over sqlUserDataProvider, as faces/auth.xml wires them) against an
 * in-memory H2 database in MySQL mode holding the USERDATA and SUBUSERS tables of SQLSchemaConstants.
 */
public class SQLAuthenticatorTest {

	private static final String URL = "jdbc:h2:mem:sqlauthenticator;MODE=MySQL;DB_CLOSE_DELAY=-1";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void acceptsKnownUserAndRefusesWrongPasswordAndUnconfirmedMail() throws Exception {
		try (Connection con = DriverManager.getConnection(URL); Statement st = con.createStatement()) {
			st.execute("CREATE TABLE USERDATA (id INT PRIMARY KEY, uniqueUserId VARCHAR(64), customerId VARCHAR(64),"
					+ " totalLicCount INT, expireDate DATE, ipString VARCHAR(255), regCodeString VARCHAR(255))");
			st.execute("CREATE TABLE SUBUSERS (subUserId INT PRIMARY KEY, userDataId INT, loginName VARCHAR(64),"
					+ " email VARCHAR(255), mailConfirmed TINYINT, password VARCHAR(64), mainUser TINYINT, licCount INT)");
			st.execute("INSERT INTO USERDATA VALUES (1, 'U-1', 'C-1', 5, '2999-12-31', NULL, 'L-100')");
			st.execute("INSERT INTO SUBUSERS VALUES (11, 1, 'max', 'max@example.org', 1, 'secret', 1, 2)");
			st.execute("INSERT INTO SUBUSERS VALUES (12, 1, 'eva', 'eva@example.org', 0, 'secret', 0, 1)");
		}
		File props = tmp.newFile("web.properties");
		Files.write(props.toPath(), ("SQL_CONN.URL=" + URL + "\n").getBytes(StandardCharsets.UTF_8));
		ConfigurationServiceImpl config = new ConfigurationServiceImpl();
		config.setSingleSourceProvider(new FileSourceProvider(props.getPath()));
		SQLUserDataProvider provider = new SQLUserDataProvider();
		provider.setConfig(config);
		provider.init();
		SQLAuthenticator auth = new SQLAuthenticator();
		auth.setConfig(config);
		auth.setUserDataProvider(provider);

		User user = auth.getUser("max", "secret", false);
		assertNotNull(user);
		// SQL users are known by their unique user id
		assertEquals("U-1", user.getUserId());

		assertNull(auth.getUser("max", "Secret", false));
		assertNull(auth.getUser("nobody", "secret", false));
		// without an IP entry, a sub user whose mail is not confirmed may not log in
		assertNull(auth.getUser("eva", "secret", false));
	}
}
