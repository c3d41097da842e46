/*
 * Counts concurrent licences per key in a thread-safe map so that logins can be limited. The key
 * is "GLOBAL" when the global setting is on; otherwise it is the user id, with the limit taken
 * from the user's licence-count auth info. blockLicense raises a counter and refuses the login
 * once the limit is reached, while unblockLicense, which onLogout also calls, lowers it again
 * without going below zero. Users whose LOGGEDIN flag is not true pass through without being
 * counted.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILicCountController;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILogoutHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.util.impl.IIntValueResolver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MapLicCountController implements ILicCountController, ILogoutHandler {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(MapLicCountController.class);

	public static final String PROPERTY_PREFIX    = "com.seldetia.solrbrowser.auth.liccount.";
	public static final String PROPERTY_GLOBAL_LICCOUNT = PROPERTY_PREFIX + "GLOBAL_LIC_COUNT";
	
	/**
	 * Maps each count key to its live counter; counters are created on first block and never
	 * removed.
	 */
	private final Map<String, AtomicInteger> licenses = new ConcurrentHashMap<String, AtomicInteger>();
	
	private IConfigurationServiceProvider config;
	private IIntValueResolver globalLicCountResolver = null;
	
	
	/**
	 * Returns false for a null user or a full licence, and true for users that are not counted or
	 * have a null or negative limit.
	 */
	@Override
	public boolean blockLicense(final User user) {
		if (user == null) return false;
		
		if (!handleUser(user)) return true;
		
		final String licCountId;
		Integer maxLicCount;
		
		if (isGlobalLicCount()) {
			licCountId  = "GLOBAL";
			maxLicCount = getGlobalLicCount();
		} else {
			licCountId  = user.getUserId();
			maxLicCount = user.getAuthInfos().get(IntAuthInfo.LICENSECOUNT);
			// A per-user LICENSECOUNT of null or 0 falls back to TOTALLICCOUNT.
			if (maxLicCount == null || maxLicCount == 0)
				maxLicCount = user.getAuthInfos().get(IntAuthInfo.TOTALLICCOUNT);
		}
		
		if (maxLicCount == null || maxLicCount < 0) return true;
		
		// Double-checked creation under the map lock, so two first logins for one key cannot
		// install two separate counters.
		if (!licenses.containsKey(licCountId)) {
			synchronized (licenses) {
				if (!licenses.containsKey(licCountId)) {
					licenses.put(licCountId, new AtomicInteger(0));
				}
			}
		}
		
		final AtomicInteger licCount = licenses.get(licCountId);
		
		int currentLicCount = licCount.get();
		
		// Early refusal without touching the counter; with max 2, a count of 2 is rejected while a
		// count of 1 rises to 2 and is accepted.
		if (currentLicCount >= maxLicCount) {
			
			return false;
		}
		
		currentLicCount = licCount.incrementAndGet();
		
		// Another thread may have incremented between the check and this increment; going over the
		// limit is undone so the count never stays above max.
		if (currentLicCount > maxLicCount) {
			licCount.decrementAndGet();
			return false;
		}
		
		this.licenses.put(licCountId, licCount);
		
		return true;
	}
	
	/**
	 * Resolves the key and limit like blockLicense, except that the per-user fallback to
	 * TOTALLICCOUNT happens only when LICENSECOUNT is null.
	 */
	@Override
	public void unblockLicense(final User user) {
		if (user == null) return;
		
		if (!handleUser(user)) return;
		
		final String licCountId;
		Integer maxLicCount;
		
		if (isGlobalLicCount()) {
			licCountId  = "GLOBAL";
			maxLicCount = getGlobalLicCount();
		} else {
			licCountId  = user.getUserId();
			maxLicCount = user.getAuthInfos().get(IntAuthInfo.LICENSECOUNT);
			if (maxLicCount == null)
				maxLicCount = user.getAuthInfos().get(IntAuthInfo.TOTALLICCOUNT);
		}
		
		if (maxLicCount == null || maxLicCount < 0) return;
		
		// A key that was never blocked is not created here, so unblocking an unknown user does
		// nothing.
		if (!licenses.containsKey(licCountId)) return;
		
		final AtomicInteger licCount = licenses.get(licCountId);
		
		int currentLicCount = licCount.decrementAndGet();
		
		// secure behavior with faulty currentLicCount
		if (currentLicCount < 0) {
			// The value is read again under the counter's lock before resetting, so a count of 0
			// that is unblocked and goes to -1 becomes 0, while one already corrected stays as it
			// is.
			synchronized (licCount) {
				// check BEFORE setting 0
				currentLicCount = licCount.get();
				if (currentLicCount < 0)
					licCount.set(0);
			}
		}
	}
	
	public void setConfig(final IConfigurationServiceProvider config) {
		this.config = config;
	}
	
	public void setGlobalLicCountResolver(final IIntValueResolver globalLicCountResolver) {
		this.globalLicCountResolver = globalLicCountResolver;
	}
	/**
	 * Without a resolver the global limit is 0, so every counted login is refused.
	 */
	private int getGlobalLicCount() {
		if (globalLicCountResolver == null)
			return 0;
		
		return globalLicCountResolver.getValue();
	}
	private boolean isGlobalLicCount() {
		return config.getBoolean(PROPERTY_GLOBAL_LICCOUNT, false);
	}

	@Override
	public void onLogout(final User loggedOutUser, final LogoutReason reason) {
		this.unblockLicense(loggedOutUser);
	}
	
	/**
	 * Only users whose LOGGEDIN flag is present and true are counted; a missing flag counts as not
	 * logged in.
	 */
	protected boolean handleUser(final User user) {
		// if the user is not set, don't handle
		if (user == null)
			return false;
		
		// if loggedIn is not set, don't handle
		final Boolean loggedIn = user.getAuthInfos().get(BoolAuthInfo.LOGGEDIN);
		if (loggedIn == null)
			return false;
		
		return loggedIn.booleanValue();
	}
}
