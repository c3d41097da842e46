/*
 * Checks two validators of the login chain on hand-built users, without a server:
 * ExpireDateValidator against expiry dates one minute either side of now, and LicCountValidator
 * backed by a MapLicCountController. Each validator reports a refusal by returning false and
 * adding one message of a specific issue to the list it is given.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.configuration.manager.impl.ConfigurationServiceImpl;
import com.seldetia.solrbrowser.configuration.sourceprovider.impl.FileSourceProvider;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.MapLicCountController;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageIssue;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.DateAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenceValidatorsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a user with the same string as its first two constructor arguments and LOGGEDIN set,
	 * the state in which the users below reach the validators.
	 */
	private static UserImpl user(String id) {
		UserImpl user = new UserImpl(id, id, null);
		user.getAuthInfos().set(BoolAuthInfo.LOGGEDIN, true);
		return user;
	}

	@Test
	public void expireDateValidatorRefusesExpiredUser() {
		ExpireDateValidator validator = new ExpireDateValidator();
		AuthMessageList messages = new AuthMessageList();

		UserImpl expired = user("a");
		// One minute in the past or future keeps the check away from the boundary, so the time the
		// test takes to run cannot flip the outcome.
		expired.getAuthInfos().set(DateAuthInfo.EXPIREDATE, new Date(System.currentTimeMillis() - 60000));
		assertFalse(validator.validate(expired, messages));
		// Exactly one USER_EXPIRED message is added for the one refused call.
		assertEquals(1, messages.getMessages(AuthMessageIssue.USER_EXPIRED).size());

		UserImpl valid = user("b");
		valid.getAuthInfos().set(DateAuthInfo.EXPIREDATE, new Date(System.currentTimeMillis() + 60000));
		assertTrue(validator.validate(valid, new AuthMessageList()));
		// A null user is refused with false rather than an exception.
		assertFalse(validator.validate(null, new AuthMessageList()));
	}

	@Test
	public void licCountValidatorRefusesWhenLicencesAreUsedUp() throws Exception {
		ConfigurationServiceImpl config = new ConfigurationServiceImpl();
		// An empty temporary properties file gives both beans a configuration without any
		// settings.
		config.setSingleSourceProvider(new FileSourceProvider(tmp.newFile("web.properties").getPath()));
		MapLicCountController licCount = new MapLicCountController();
		licCount.setConfig(config);
		LicCountValidator validator = new LicCountValidator();
		validator.setConfig(config);
		validator.setLicenceCountController(licCount);

		// Two separate user objects share the id 'customer' and a licence count of 1, so the
		// second competes with the first for the one licence.
		UserImpl first = user("customer");
		first.getAuthInfos().set(IntAuthInfo.LICENSECOUNT, 1);
		UserImpl second = user("customer");
		second.getAuthInfos().set(IntAuthInfo.LICENSECOUNT, 1);

		// The first validation takes the only licence.
		assertTrue(validator.validate(first, new AuthMessageList()));
		AuthMessageList messages = new AuthMessageList();
		assertFalse(validator.validate(second, messages));
		assertEquals(1, messages.getMessages(AuthMessageIssue.LICCOUNT_EXCEEDED).size());

		// a logout frees the licence again
		licCount.unblockLicense(first);
		// After unblockLicense on the first user, the same second user that was refused passes,
		// showing the count went back down.
		assertTrue(validator.validate(second, new AuthMessageList()));
	}
}
