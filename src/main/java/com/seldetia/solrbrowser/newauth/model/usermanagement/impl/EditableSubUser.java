/*
 * Adds a pending login name, password and email to a SubUser. Each getter falls back to the
 * current value when its pending field is null and keeps that copy, so a later change to the
 * current value is not seen.
 */
package com.seldetia.solrbrowser.newauth.model.usermanagement.impl;

import com.seldetia.solrbrowser.newauth.model.usermanagement.IEditableSubUser;

public class EditableSubUser extends SubUser implements IEditableSubUser {

	private String newLoginName = null;
	private String newPassword = null;
	private String newEmail = null;
	
	public String getNewLoginName() {
		if (newLoginName == null) {
			newLoginName = getLoginName();
		}
		return newLoginName;
	}
	public void setNewLoginName(String newLoginName) {
		this.newLoginName = newLoginName;
	}
	public String getNewPassword() {
		if (newPassword == null) {
			newPassword = this.getPassword();
		}
		return newPassword;
	}
	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
	public String getNewEmail() {
		if (newEmail == null) {
			newEmail = this.getEmail();
		}
		return newEmail;
	}
	public void setNewEmail(String newEmail) {
		this.newEmail = newEmail;
		// Changing the email also makes it the current login name, so getNewLoginName, if not read
		// before, returns the new email as well.
		this.setLoginName(newEmail);
	}
}
