/*
 * Extends the sub-user contract with account-level data: an int id, unique user id, customer id,
 * totalLicCount, registration codes, expire date and IP list.
 */
package com.seldetia.solrbrowser.newauth.model.usermanagement;

import java.util.Date;
import java.util.List;

public interface IUserData extends ISubUser {

	public int getId();
	public void setId(int id);
	
	public String getUniqueUserId();
	public void setUniqueUserId(String uniqueUserName);

	public String getCustomerId();
	public void setCustomerId(String customerId);
	
	public int getTotalLicCount();
	public void setTotalLicCount(int totalLicCount);

	public List<String> getRegCodes();
	public void setRegCodes(List<String> registrationCodes);
	/**
	 * Sets the registration codes from a single string, the form UserData splits into the list.
	 */
	public void setRegCodeString(String registrationCodes);
	public void addRegCode(String registrationCode);

	public Date getExpireDate();
	public void setExpireDate(Date expireDate);

	public void setIPs(List<String> ips);
	public List<String> getIPs();
	/**
	 * Takes the IPs as one string; in UserData it may hold ranges and wildcards, which getIPs
	 * expands.
	 */
	public void setIpString(String ipString);
	public String getIpString();
}
