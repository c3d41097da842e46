/*
 * Defines storage for per-user tracking records, which are string or long values kept with a user
 * id, a timestamp and a value name, plus range queries over them. Callers set the property prefix
 * before use and close the connection when finished.
 */
package com.seldetia.solrbrowser.control.usertracker;

import com.seldetia.solrbrowser.model.usertracker.SHIIntKeyValuePair;

import java.util.Date;
import java.util.List;

public interface ISHIUserTrackerDataHandler {
	
	public boolean saveValue(String userId, Date date, String valueName, String value);
	public boolean saveValue(String userId, Date date, String valueName, long value);
	public List<String> getStringValues(String userId, String valueName, Date from, Date to, boolean distinct);
	public long getSumOfLongValues(String userId, String valueName, Date from, Date to);
	public List<SHIIntKeyValuePair> getValueCountForUser(String userId, String valueName, Date from, Date to);
	public List<String> getAllUserIds();
	
	public void setPropertyPrefix(String prefix);
	public void closeConnection();

}
