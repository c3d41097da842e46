/*
 * Denies a user with an AUTH_ID when the storage handler has no entry for it, or when its last
 * activity is older than a configured number of minutes. Otherwise it refreshes that entry's
 * activity through update. Users without an AUTH_ID pass. The threshold is computed once in
 * postConstruct, which must run after config is injected and before validate.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.validator;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthValidator;
import com.seldetia.solrbrowser.newauth.control.authenticate.IStorageHandler;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.ITimed;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;

import javax.annotation.PostConstruct;

/**
 * StorageValidator checks for user expiration against the last activity kept by the storage handler.
 */
public class StorageValidator implements IAuthValidator {

	/**
	 * Local logger instance
	 */
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(StorageValidator.class);

	// Storage
	private IStorageHandler<User, ITimed<User>> storageHandler;

	private IConfigurationServiceProvider config;

	// maximum inactivity in milliseconds
	private long threshold;

	@PostConstruct
	public void postConstruct() {
		// The configured value is in minutes. For example, 30 becomes 30 * 60 * 1000 = 1,800,000
		// ms.
		threshold = config.getIntEntry("", PropertieEntry.STORAGE_EXPIRE_THRESHOLD) * 60 * 1000;
	}

	@Override
	public boolean validate(User user, AuthMessageList authMessages) {
		// Storage validation
		if (user.getAuthInfos().contains(IntAuthInfo.AUTH_ID)) {

			int authId = user.getAuthInfos().get(IntAuthInfo.AUTH_ID);
			ITimed<User> storedUser = storageHandler.getFromStorage(authId);
			if (storedUser != null) {
				// Both values are epoch milliseconds, so the difference is the idle time in
				// milliseconds.
				long passedTime = System.currentTimeMillis() - storedUser.getLastActivity();
				// The comparison is strict, so a gap exactly equal to the threshold still passes.
				// A threshold of 0 rejects any gap of one millisecond or more.
				if (passedTime > threshold) {
					LOGGER.debug("The User expired.");
					return false;
				}
			} else {
				// A missing entry is treated like an expired one. In neither case is a message
				// added to the list.
				LOGGER.debug("The User expired.");
				return false;
			}

			// if all is ok return true
			storageHandler.update(authId);
			return true;
		} else {
			return true;
		}
	}

	/**
	 * @return the config
	 */
	public IConfigurationServiceProvider getConfig() {
		return config;
	}

	/**
	 * @param config
	 *            the config to set
	 */
	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}

	/**
	 * @return the storage
	 */
	public IStorageHandler<User, ITimed<User>> getStorageHandler() {
		return storageHandler;
	}

	/**
	 * @param storageHandler
	 *            the storage to set
	 */
	public void setStorageHandler(IStorageHandler<User, ITimed<User>> storageHandler) {
		this.storageHandler = storageHandler;
	}

}
