package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.ACasAuthenticator;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.AuthInfoType;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.validation.Assertion;

/**
 * CAS authenticator: the user id is the principal name of the validated assertion. Every principal
 * attribute named like an auth info key (e.g. "EMAIL", "USERGROUPS", "LICENSECOUNT") becomes that
 * auth info, the same keys the DefaultAuthenticator reads from configuration; other attributes are
 * ignored. The user is marked as logged in.
 */
public class CasAuthenticator extends ACasAuthenticator {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(CasAuthenticator.class);

	@Override
	protected User createUserWithAuthInfo(final Assertion asserts, final String token) {
		final AttributePrincipal principal = asserts.getPrincipal();
		final String userId = principal.getName();
		final Map<AuthInfoType, Map<String, Object>> details = new EnumMap<>(AuthInfoType.class);

		final Map<String, Object> attributes = principal.getAttributes();
		if (attributes != null) {
			for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
				final AuthInfoType type = getAuthInfoType(attribute.getKey(), attribute.getValue());
				if (type == null) {
					LOGGER.debug("cas attribute '" + attribute.getKey() + "' is no auth info");
					continue;
				}
				// Attributes of one type share one map keyed by the attribute name, which equals
				// the auth info constant's name.
				details.computeIfAbsent(type, t -> new HashMap<>()).put(attribute.getKey(), toAuthInfoValue(type, attribute.getValue()));
			}
		}
		// putIfAbsent lets a LOGIN_NAME attribute sent by CAS win over the principal name.
		details.computeIfAbsent(AuthInfoType.STRING, t -> new HashMap<>()).putIfAbsent(StringAuthInfo.LOGIN_NAME.name(), userId);
		// put overwrites, so LOGGEDIN is always true, even if CAS sends a LOGGEDIN attribute.
		details.computeIfAbsent(AuthInfoType.BOOL, t -> new HashMap<>()).put(BoolAuthInfo.LOGGEDIN.name(), true);

		return createUserWithAuthInfo(userId, userId, details);
	}

	/**
	 * The first auth info type (in the order of {@link AuthInfoType}) that has a key of this name
	 * and can take the value; null if none. Keys held by two types (LICENSECOUNT, EXPIREDATE) go to
	 * the int or date key only for a number or a date, else to the string key.
	 */
	private AuthInfoType getAuthInfoType(final String name, final Object value) {
		for (AuthInfoType type : AuthInfoType.values()) {
			// STRINGMAP keys are never filled from CAS attributes.
			if (type == AuthInfoType.STRINGMAP || !hasKey(type, name)) {
				continue;
			}
			final Object single = getFirst(value);
			// Only the text of the first value is checked. "42" and "-7" count as numbers, while
			// "4.2", "" and an empty collection (giving "null") fall through to later types.
			if (type == AuthInfoType.INT && !String.valueOf(single).matches("-?\\d+")) {
				continue;
			}
			// A date only as text is not a Date and is left for the next type.
			if (type == AuthInfoType.DATE && !(single instanceof Date)) {
				continue;
			}
			return type;
		}
		return null;
	}

	private static boolean hasKey(final AuthInfoType type, final String name) {
		// Names are compared exactly and case-sensitively, so "email" does not match "EMAIL".
		for (Enum<?> key : type.getAuthInfoClass().getEnumConstants()) {
			if (key.name().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * CAS gives multi-valued attributes as collections: a list key gets all values as strings,
	 * any other key the first value.
	 */
	private static Object toAuthInfoValue(final AuthInfoType type, final Object value) {
		if (type == AuthInfoType.STRINGLIST) {
			final List<String> values = new ArrayList<>();
			if (value instanceof Collection) {
				for (Object v : (Collection<?>) value) {
					values.add(String.valueOf(v));
				}
			} else {
				values.add(String.valueOf(value));
			}
			return values;
		}
		return getFirst(value);
	}

	private static Object getFirst(final Object value) {
		if (value instanceof Collection) {
			final Collection<?> values = (Collection<?>) value;
			// An empty collection yields null as the value.
			return values.isEmpty() ? null : values.iterator().next();
		}
		return value;
	}

	/**
	 * Same reset as the CAS filter does for a "logout=true" return from CAS, so the next page does
	 * not send the user straight back to the CAS login.
	 */
	@Override
	public void onLogout(final User user, final LogoutReason reason) {
		this.setLoggedIn(false);
		this.setWasGatewayed(true);
		this.setGateway(false);
	}

}
