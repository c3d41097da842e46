/*
 * Records user activity such as logins, session time and opened documents, and reads it back for
 * reports, handing storage to a database data handler. init must run after setConfiguration and
 * setPropertyPrefix: it normalizes the prefix, reads the active flag and the ignored users, and
 * creates the handler with that prefix. Every track method returns without saving when tracking is
 * inactive or the user is ignored. Login tracking with login data and document tracking both pass
 * through doTrack, which keeps one timestamp per user in debounceMap to suppress repeated records.
 */
package com.seldetia.solrbrowser.control.usertracker.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.usertracker.ISHIUserTrackerDataHandler;
import com.seldetia.solrbrowser.model.usertracker.SHIIntKeyValuePair;
import com.seldetia.solrbrowser.util.impl.SHIConvertUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

public class SHIUserTracker implements Serializable {
	
	private static final long serialVersionUID = 8316654965276319063L;
	
	/**
	 * Value names stored in the valueName column; trackLogin also stores LOGIN as the value
	 * itself.
	 */
	protected static final String LOGIN = "LOGIN";
	public static final String LOGIN_DENIED = "LOGIN DENIED";
	protected static final String TIME = "TIME";
	protected static final String DOCUMENT = "DOCUMENT";
	
	protected static final String PROPERTY_IS_ACTIVE = "IS_ACTIVE";
	private static final String PROPERTY_INGNORED_USERS = "IGNORED_USERS";
	
	protected boolean isActive = false;
	
	protected ISHIUserTrackerDataHandler dataHandler = null;
	
	/**
	 * Per user, the time in milliseconds of the last allowed or reset tracking event, shared by
	 * all debounced value names of that user.
	 */
	private final Map<String, Long> debounceMap = new ConcurrentHashMap<String, Long>();
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHIUserTracker.class);
	
	private List<String> ignoredUsers;
	
	IConfigurationServiceProvider configuration;
	
	private String propertyPrefix;
	
	@PostConstruct
	public void init(){
		
		// A prefix without a trailing dot gets one, so tracker becomes tracker. before keys such
		// as IS_ACTIVE are appended.
		if(propertyPrefix == null)
			propertyPrefix = SHIUserTracker.class.getName() + ".";
		else if(!propertyPrefix.endsWith("."))
			propertyPrefix += ".";
		
		// Tracking stays off unless the configuration turns it on.
		isActive = configuration.getBoolean(propertyPrefix + PROPERTY_IS_ACTIVE, false);
		
		ignoredUsers = configuration.getList(propertyPrefix + PROPERTY_INGNORED_USERS);
		
		if(ignoredUsers == null)
			ignoredUsers = new ArrayList<String>();
		
		dataHandler = new SHIDatabaseUserTrackerDataHandler(configuration);
		dataHandler.setPropertyPrefix(propertyPrefix);
	}
	
	@PreDestroy
	public void cleanUp(){
		
		dataHandler.closeConnection();
	}
	
	/**
	 * Not debounced: each call writes a row.
	 */
	public void trackLogin(String userId){

		if(!isActive || ignoredUsers.contains(userId))
			return;
		
		dataHandler.saveValue(userId, new Date(), LOGIN, LOGIN);
	}
	
	public void trackLoginWithCurLoginData(String userId, String curLoginData){
		
		if(!isActive || ignoredUsers.contains(userId))
			return;
		
		boolean allowTracking = doTrack(userId, LOGIN, false);
		
		if(allowTracking)
			dataHandler.saveValue(userId, new Date(), LOGIN, curLoginData);
	}
	
	public void trackLoginWithCurLoginData(String userId, String curLoginData, String value){
		
		if(!isActive || ignoredUsers.contains(userId))
			return;
		
		boolean allowTracking = doTrack(userId, value, false);
		
		if(allowTracking)
			dataHandler.saveValue(userId, new Date(), value, curLoginData);
	}
	
	/**
	 * With resetOnly false, a call is refused while the user's last timestamp plus the window lies
	 * in the future; with resetOnly true the timestamp is set to now and tracking is allowed.
	 * Example with a 60 second window: a login at 0 ms is stored, one at 30000 ms is refused since
	 * 60000 > 30000, and one at 70000 ms is stored and moves the timestamp to 70000. A debounced
	 * document at 50000 ms would instead reset it to 50000, so a login at 100000 ms would be
	 * refused.
	 */
	private boolean doTrack(String userId, String value, boolean resetOnly){
		
		boolean trackingAllowed = true;
		
		// Both settings are read on every call with an empty prefix, not the tracker's prefix;
		// values not listed, or a window of 0 or less, are never debounced.
		int debounceTime = configuration.getIntEntry("", PropertieEntry.SHI_USER_TRACKER_DEBOUNCE_TIME);
		List<String> debounceForValues = configuration.getListEntry("", PropertieEntry.SHI_USER_TRACKER_DEBOUNCE_FOR_VALUES);
		
		if(debounceTime > 0 && debounceForValues.contains(value)){
			
			final long debounceTimeMillis = debounceTime * 1000;
			
			// entry is there already and this is not a document call (that sets the timestamp)
			if(debounceMap.containsKey(userId) && !resetOnly){
				
				long lastTrackedTime = debounceMap.get(userId);
				long now = new Date().getTime();
				
				if(lastTrackedTime + debounceTimeMillis > now){
					
					trackingAllowed = false;
					
					LOGGER.info("tracking for " + userId + " prevented due to debounce map entry (lastTracked: " + lastTrackedTime + "):(now: " + now + ")");
					
				}else{
					
					// lastTracked entry is older than debounce millis from now
					
					synchronized (debounceMap) {						
						debounceMap.put(userId, now);
					}
					
					LOGGER.info("tracking for " + userId + " allowed due to debounce map old entry (lastTracked: " + lastTrackedTime + "):(now: " + now + ")");
				}
			}else {
				
				synchronized (debounceMap) {
					
					// Checked again under the lock so that a concurrent first call does not
					// overwrite an entry just added, while resetOnly always overwrites.
					if(!debounceMap.containsKey(userId) || resetOnly)
						debounceMap.put(userId, new Date().getTime());
				}
				
				// document calls has not enabled tracking directly but resets the track time
				if(resetOnly)
					trackingAllowed = true;
				
				LOGGER.info("added " + userId + " to debounce map");
			}
		}
		
		return trackingAllowed;
	}
	
	public void trackTime(String userId, long time){
		
		if(!isActive || ignoredUsers.contains(userId))
			return;
		
		dataHandler.saveValue(userId, new Date(), TIME, time);
	}
	
	public void trackDocument(String userId, String docName){
		
		if(!isActive || ignoredUsers.contains(userId))
			return;
		
		// When DOCUMENT is a debounced value this is never refused but moves the user's debounce
		// time, which delays the next debounced login record.
		boolean allowTracking = doTrack(userId, DOCUMENT, true);
		
		if(allowTracking)
			dataHandler.saveValue(userId, new Date(), DOCUMENT, docName);
	}
	
	public List<SHIIntKeyValuePair> getTrackedUserData(String userId, String value, Date from, Date to){
		
		List<SHIIntKeyValuePair> list = dataHandler.getValueCountForUser(userId, value, from, to);
		
		// This throws if the handler returned null. Keys that do not convert to a non-zero IP
		// number sort before all others and compare equal among themselves.
		Collections.sort(list, new Comparator<SHIIntKeyValuePair>() {

			public int compare(SHIIntKeyValuePair o1, SHIIntKeyValuePair o2) {
				
				
				long l1 = SHIConvertUtil.ipToLong(o1.getKey());
				long l2 = SHIConvertUtil.ipToLong(o2.getKey());

				if(l1 == 0 || l2 == 0)
					return l1 == l2 ? 0 : (l1 == 0 ? -1 : 1);
				
				if(l1 == l2)
				    return 0;
				
				if (l1 > l2) 
				  return 1;
				
				return -1;
			}
		});
		
		return list;
	}
	
	public int getTrackedLoginCount(String userId, Date from, Date to){
		
		// Counts stored rows, not distinct values, so repeated logins each count.
		return dataHandler.getStringValues(userId, LOGIN, from, to, false).size();
	}
	
	public int getTrackedDeniedLoginCount(String userId, Date from, Date to){
		
		return dataHandler.getStringValues(userId, LOGIN_DENIED, from, to, false).size();
	}
	
	public long getTrackedTime(String userId, Date from, Date to){
		
		// Sums the stored TIME values; the unit is whatever callers pass to trackTime.
		return dataHandler.getSumOfLongValues(userId, TIME, from, to);
	}
	
	public List<String> getTrackedDocuments(String userId, Date from, Date to){
		
		return dataHandler.getStringValues(userId, DOCUMENT, from, to, true);
	}
	
	public List<SHIIntKeyValuePair> getTrackedDocumentCount(String userId, Date from, Date to){
		
		return dataHandler.getValueCountForUser(userId, DOCUMENT, from, to);
	}
	
	public List<String> getAllTrackedUserIds(){
		
		return dataHandler.getAllUserIds();
	}
	
	public boolean isActive(){
		return isActive;
	}

	public void setPropertyPrefix(String prefix) {
		
		this.propertyPrefix = prefix;
	}

	public void setConfiguration(IConfigurationServiceProvider configuration) {
		
		this.configuration = configuration;
	}
}
