/*
 * Finds the period that applies and derives from it the notification text and the start page,
 * reading message and page keys from the configuration under a prefix built from the period name.
 * getPeriod caches the first started period in an instance field, which is shared by every later
 * call whatever the user passed, until onLogout clears it. setPeriodFactory and setModelFacade
 * must be called before use.
 */
package com.seldetia.solrbrowser.newauth.control.period.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.document.IStartPageGetter;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILogoutHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.control.period.IPeriod;
import com.seldetia.solrbrowser.newauth.control.period.IPeriodController;
import com.seldetia.solrbrowser.newauth.control.period.IPeriodFactory;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

public class PeriodController implements IPeriodController, ILogoutHandler, IStartPageGetter {
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(PeriodController.class);
	private static final String TEST_PERIOD_NAME = "TEST_PERIOD";
	
	private ModelFacade modelFacade = null;
	private IPeriod currentPeriod = null;
	private IPeriodFactory periodFactory = null;
	
	public void setPeriodFactory(IPeriodFactory periodFactory) {
	  
	    this.periodFactory = periodFactory;
	}
	
	public void setModelFacade(ModelFacade modelFacade) {

		this.modelFacade = modelFacade;
	}
	
	/**
	 * When expiredToo is false, an expired cached period yields null while staying cached; if no
	 * period has started, the factory is asked again on every call.
	 */
	private IPeriod getPeriod(boolean expiredToo, User u) {
		
	    IPeriod period = null;
		
		if (this.currentPeriod == null) {
			
			// the periods are checked in descending order, the first started one wins
			String[] periodNames = new String[]{"PERIOD_2", TEST_PERIOD_NAME};
			for (String currentName : periodNames)
			{
			    IPeriod currentPeriod = this.periodFactory.getPeriod(currentName, u);
				if (currentPeriod != null && currentPeriod.hasStarted()) {
					this.currentPeriod = currentPeriod;
					break;
				}
			}
		}

		if (this.currentPeriod == null) {
		  
		    return null;
		}
		
		if (expiredToo || !this.currentPeriod.isExpired()) {
		  
		    period = this.currentPeriod;
		}
		
		return period;
	}
	
	@Override
	public IPeriod getCurrentPeriod(User u) {
	  
		return this.getPeriod(false, u);
	}
	
	@Override
	public String getCurrentPeriodNotification(User u) {
		
		IPeriod period =  this.getPeriod(true, u);
		if (period == null) {
			
			return "";
		}
		
		String periodName = period.getName();
		// Keys look like com.seldetia.solrbrowser.auth.period.TEST_PERIOD.STATUS_POPUP for a
		// period named TEST_PERIOD.
		String propertyPrefix = "com.seldetia.solrbrowser.auth.period." + periodName + '.';
	
		IConfigurationServiceProvider config = this.modelFacade.getConfiguration();
		// No text is produced unless the period's STATUS_POPUP flag is set, and licensed periods
		// also need STATUS_POPUP.LICENSED.
		if (!config.getBoolean(propertyPrefix + "STATUS_POPUP", false)) {
			
			return "";
		}
		
		if (period.isOneLicensed() && !config.getBoolean(propertyPrefix + "STATUS_POPUP.LICENSED", false)) {
			
			return "";
		}
		
		// An expired period shows its expiry message before any days check.
		if (period.isExpired()) {
			
			return config.getString(propertyPrefix + "EXPIRED.MSG", "");
		}
		
		// determine period info to display
		int onDaysLeft = config.getInt(propertyPrefix + "STATUS_POPUP.DAYS", -1);
		// A positive threshold hides the popup until few enough days remain: with DAYS 5, 7 days
		// left returns "", while 3 days left goes on.
		if (onDaysLeft > 0 && onDaysLeft <= period.getDaysLeft()) {
			
			return "";
		}
		
		// return period info
		if (period.getDaysLeft() < 1) {
			
			return config.getString(propertyPrefix + "DAYS_LAST.MSG", "");
		}
		
		return config.getString(propertyPrefix + "DAYS_LEFT.MSG", "").replace("", "" + (period.getDaysLeft() + 1));
	}

	@Override
	public void onLogout(User loggedOutUser, LogoutReason reason) {

		// Clearing the cache makes the next call ask the factory again.
		this.currentPeriod = null;
	}

	/**
	 * Returns null unless the period is unlicensed and either on first start or expired; first
	 * start takes precedence over expiry, and the page comes from the startsite key for the period
	 * name.
	 */
	@Override
	public String getStartPage(User u) {

	    IPeriod period =  this.getPeriod(true, u);
		if (period == null) {
			
		    LOGGER.debug("did not get a period");
			return null;
		}
		
		if (period.isOneLicensed()) {
			
		    LOGGER.debug("publication is licensed so show no special start page");
			return null;
		}
		
		IConfigurationServiceProvider config = this.modelFacade.getConfiguration();
		if (period.isFirstStart()) {
			
			return config.getString("com.seldetia.solrbrowser.startsite.period." + period.getName() + ".FIRST_START");
		} else if (period.isExpired()) {
			
			return config.getString("com.seldetia.solrbrowser.startsite.period." + period.getName() + ".EXPIRED");
		} else {
		
			return null;
		}
	}
}
