/*
 * Copies the fields of one sub-user object onto another.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.newauth.model.usermanagement.ISubUser;

public class UserDataUtil {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(UserDataUtil.class);

	/**
	 * The same target object is modified in place. Returns false, leaving it unchanged, when
	 * either argument is null.
	 */
	public static boolean copySubUser(ISubUser source, ISubUser target) {
		if ((source == null) || (target == null)) {
			LOGGER.error("copySubUser: source and/or target is null");
			return false;
		}
		
		target.setEmail(source.getEmail());
		target.setLicCount(source.getLicCount());
		target.setLoginName(source.getLoginName());
		target.setMailConfirmed(source.isMailConfirmed());
		target.setMainUser(source.isMainUser());
		target.setPassword(source.getPassword());
		// Copying the id too makes the target carry the source's identity.
		target.setSubUserId(source.getSubUserId());
		
		return true;
	}

	

}
