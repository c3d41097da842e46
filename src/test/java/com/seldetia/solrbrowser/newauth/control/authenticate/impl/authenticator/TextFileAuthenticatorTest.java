/*
 * Builds a configuration from a temporary properties file that points at a temporary user list,
 * then asks TextFileAuthenticator for users directly, with no webapp running. Each line of the
 * user file is a name and a password joined by the separator set in SEPARATOR.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.seldetia.solrbrowser.configuration.manager.impl.ConfigurationServiceImpl;
import com.seldetia.solrbrowser.configuration.sourceprovider.impl.FileSourceProvider;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextFileAuthenticatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void acceptsKnownUserAndRefusesWrongPassword() throws Exception {
		File users = tmp.newFile("userdata.txt");
		// Two entries, so the match has to be found on the second line; the password of 'other'
		// lets the test show that another user's password is not accepted for max.
		Files.write(users.toPath(), "other;pw\nMax;secret\n".getBytes(StandardCharsets.UTF_8));
		File props = tmp.newFile("web.properties");
		// Backslashes become forward slashes because in properties syntax a backslash starts an
		// escape, which would garble a Windows path.
		Files.write(props.toPath(), ("USERDATA_FILE=" + users.getPath().replace('\\', '/') + "\nSEPARATOR=;\n")
				.getBytes(StandardCharsets.UTF_8));
		ConfigurationServiceImpl config = new ConfigurationServiceImpl();
		config.setSingleSourceProvider(new FileSourceProvider(props.getPath()));

		TextFileAuthenticator auth = new TextFileAuthenticator();
		auth.setConfig(config);

		// the user name is compared ignoring case, the password exactly
		User user = auth.getUser("max", "secret", false);
		assertNotNull(user);
		// The returned id is the name as typed, lower-case 'max', not 'Max' from the file.
		assertEquals("max", user.getUserId());

		assertNull(auth.getUser("max", "Secret", false));
		// 'pw' belongs to 'other': a password is checked only against the line of the matching
		// name.
		assertNull(auth.getUser("max", "pw", false));
		assertNull(auth.getUser("nobody", "secret", false));
	}
}
