/*
 * Wraps a value with a last-activity time in milliseconds, which is set when the object is
 * created.
 */
package com.seldetia.solrbrowser.newauth.model.authenticate.impl;

import com.seldetia.solrbrowser.newauth.model.authenticate.ITimed;

public class TimedObject<T> implements ITimed<T> {

	private T obj;
	private long lastActivity;

	public TimedObject(T obj) {
		this.obj = obj;
		this.updateLastActivity();
	}

	@Override
	public long getLastActivity() {
		return lastActivity;
	}

	@Override
	public void setLastActivity(long time) {
		this.lastActivity = time;
	}

	public void updateLastActivity() {
		this.lastActivity = System.currentTimeMillis();
	}

	/**
	 * The timestamp is refreshed before the value is returned, so every read counts as activity
	 * for anything that checks getLastActivity.
	 */
	@Override
	public T getValue() {
		this.updateLastActivity();
		return this.obj;
	}
}
