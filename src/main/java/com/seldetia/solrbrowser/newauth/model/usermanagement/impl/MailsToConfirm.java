package com.seldetia.solrbrowser.newauth.model.usermanagement.impl;

/**
 * Row of the MAILSTOCONFIRM table: an email address of a sub-user waiting for confirmation,
 * together with the code sent to it.
 */
public class MailsToConfirm {

	/**
	 * Ints start at 0 and strings at null, so a new row has no id, address or code until the
	 * setters run.
	 */
	private int id = 0;
	private int subUserId = 0;
	private String email = null;
	private String confirmCode = null;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSubUserId() {
		return subUserId;
	}
	public void setSubUserId(int subUserId) {
		this.subUserId = subUserId;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getConfirmCode() {
		return confirmCode;
	}
	public void setConfirmCode(String confirmCode) {
		this.confirmCode = confirmCode;
	}
}
