/*
 * Fixed-value implementation of IPeriod whose getters return exactly what the constructor
 * received.
 */
package com.seldetia.solrbrowser.newauth.control.period.impl;

import com.seldetia.solrbrowser.newauth.control.period.IPeriod;

public class PeriodImpl implements IPeriod {

	private boolean hasStarted;
	private boolean isExpired;
	private int daysLeft;
	private String name;
	private boolean isOneLicensed;
	private boolean isFirstStart;
	
	/**
	 * The parameter order (name, isFirstStart, hasStarted, isExpired, daysLeft, isOneLicensed)
	 * differs from the field order, so callers must pass the booleans in this sequence.
	 */
	public PeriodImpl(String name, boolean isFirstStart, boolean hasStarted, boolean isExpired, int daysLeft, boolean isOneLicensed) {
		
		this.name = name;
		this.isFirstStart = isFirstStart;
		this.hasStarted = hasStarted;
		this.isExpired = isExpired;
		this.daysLeft = daysLeft;
		this.isOneLicensed = isOneLicensed;
	}
	
	@Override
	public boolean hasStarted() {
	  
		return this.hasStarted;
	}

	@Override
	public boolean isExpired() {
		
		return this.isExpired;
	}

	@Override
	public int getDaysLeft() {
	
		return this.daysLeft;
	}

	@Override
	public String getName() {

		return this.name;
	}

	@Override
	public boolean isOneLicensed() {

		return this.isOneLicensed;
	}

	@Override
	public boolean isFirstStart() {

		return this.isFirstStart;
	}
}
