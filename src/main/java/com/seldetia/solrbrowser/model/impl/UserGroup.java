/*
 * Mutable bean carrying one user group's name, which stays null until the setter is called.
 */
package com.seldetia.solrbrowser.model.impl;

public class UserGroup {

	private String userGroupName;

	public String getUserGroupName() {
		return this.userGroupName;
	}

	public void setUserGroupName(String userGroupName) {
		this.userGroupName = userGroupName;
	}
}
