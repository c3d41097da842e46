/*
 * Carries a logout reason and a last access time, where -1 means no time was given.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

public class LogoutInfo {

	LogoutReason reason = null;
	long lastAccessTime = -1;

	/**
	 * Delegates with -1, the same sentinel the field starts with.
	 */
	public LogoutInfo(LogoutReason reason) {
		this(reason, -1);
	}

	public LogoutInfo(LogoutReason reason, long lastAccessTime) {
		super();
		this.reason = reason;
		this.lastAccessTime = lastAccessTime;
	}

	public LogoutReason getReason() {
		return reason;
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}


}
