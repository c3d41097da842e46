/*
 * Extends a sub-user with pending replacement values for the login name, password and email, kept
 * beside the current ones.
 */
package com.seldetia.solrbrowser.newauth.model.usermanagement;

public interface IEditableSubUser extends ISubUser {

	public String getNewLoginName();
	public void setNewLoginName(String newLoginName);
	
	public String getNewPassword();
	public void setNewPassword(String newPassword);
	
	public String getNewEmail();
	public void setNewEmail(String newEmail);
}
