package com.seldetia.solrbrowser.dataaccess.edit;

/**
 * Thrown when a document can't be locked because another user already holds its lock.
 * Carries the id and display name of the user who holds the lock.
 */
public class LockException extends Exception {
	private static final long serialVersionUID = 4630918842471503017L;

	// id of the user holding the lock
	private String userid;
	// display name of the user holding the lock
	private String username;


	/**
	 * No message or cause is set; the lock holder's details are filled in through setters after
	 * construction.
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}


	public String getUsername() {
		return username;
	}


	public void setUsername(String username) {
		this.username = username;
	}
}
