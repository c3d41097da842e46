/*
 * Read-write contract for a sub-user account: an int id, login name, email, password, licCount,
 * and flags for mail confirmation and main-user status, each with a getter and setter.
 */
package com.seldetia.solrbrowser.newauth.model.usermanagement;

public interface ISubUser {

	public int getSubUserId();
	public void setSubUserId(int subUserId);

	public String getLoginName();
	public void setLoginName(String loginName);

	public String getEmail();
	public void setEmail(String email);

	public String getPassword();
	public void setPassword(String password);

	public int getLicCount();
	public void setLicCount(int licCount);
	
	public boolean isMailConfirmed();
	public void setMailConfirmed(boolean mailConfirmed);
	
	public boolean isMainUser();
	public void setMainUser(boolean mainUser);

}
