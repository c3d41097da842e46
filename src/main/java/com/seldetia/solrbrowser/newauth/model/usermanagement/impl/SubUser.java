/*
 * Plain mutable bean implementing ISubUser: each getter returns its field as last set. A new
 * instance starts with id 0, null strings, licence count 0 and both flags false until a caller
 * fills it.
 */
package com.seldetia.solrbrowser.newauth.model.usermanagement.impl;

import com.seldetia.solrbrowser.newauth.model.usermanagement.ISubUser;

/**
 * Account under a user data record: login, email, password, licence count and the mail
 * confirmation and main-user flags, as held in the SUBUSERS table.
 */
public class SubUser implements ISubUser {

	/**
	 * Stays 0 until setSubUserId is called.
	 */
	private int subUserId = 0;
	private String loginName = null;
	private String email = null;
	/**
	 * Held exactly as set; this class neither hashes nor checks it.
	 */
	private String password = null;
	private int licCount = 0;
	private boolean mailConfirmed = false;
	/**
	 * Starts false, so an instance whose flag is never set counts as not the main user.
	 */
	private boolean mainUser = false;

	@Override
	public int getSubUserId() {
		return subUserId;
	}

	@Override
	public void setSubUserId(int subUserId) {
		this.subUserId = subUserId;
	}

	@Override
	public String getLoginName() {
		return loginName;
	}

	@Override
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public int getLicCount() {
		return licCount;
	}

	@Override
	public void setLicCount(int licCount) {
		this.licCount = licCount;
	}

	@Override
	public boolean isMailConfirmed() {
		return mailConfirmed;
	}

	@Override
	public void setMailConfirmed(boolean mailConfirmed) {
		this.mailConfirmed = mailConfirmed;
	}

	@Override
	public boolean isMainUser() {
		return mainUser;
	}

	@Override
	public void setMainUser(boolean mainUser) {
		this.mainUser = mainUser;
	}
}
