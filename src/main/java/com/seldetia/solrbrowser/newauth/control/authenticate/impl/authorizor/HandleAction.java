/*
 * Turns a configured list of action names into whether an authorizer answers an action and whether
 * its result is flipped. Listing "X" gives HANDLE, "!X" gives HANDLE_INVERT, and anything else
 * gives DONT_HANDLE. getAuthorization then maps a boolean outcome to ALLOW or DENY, or to
 * UNDEFINED when the action is not handled.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.newauth.model.authenticate.Authorization;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;

/**
 * a helper deciding whether and how an authorizer handles an action
 */
enum HandleAction {
	HANDLE, HANDLE_INVERT, DONT_HANDLE;

	public static HandleAction getHandleAction(String action, IConfigurationServiceProvider config, String propertyName) {
		if (StringUtil.isNullOrEmpty(action))
			return DONT_HANDLE;

		List<String> actionsToHandle = config
				.getList(propertyName);
		if (actionsToHandle == null || actionsToHandle.size() < 1)
			return DONT_HANDLE;

		// this can contain the action and/or "!action"
		if (actionsToHandle.contains(action))
			return HANDLE;
		// If both "X" and "!X" are listed, HANDLE wins because it is checked first.
		if (actionsToHandle.contains("!" + action))
			return HANDLE_INVERT;
		return DONT_HANDLE;
	}

	public Authorization getAuthorization(boolean isActionAllowed) {
		if (this.equals(DONT_HANDLE))
			return Authorization.UNDEFINED;
		if (this.equals(HANDLE_INVERT))
			isActionAllowed = !isActionAllowed;
		if (isActionAllowed)
			return Authorization.ALLOW;
		return Authorization.DENY;
	}
}
