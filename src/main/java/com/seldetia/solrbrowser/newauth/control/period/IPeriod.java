/*
 * Describes one access period: its name, whether it has started or expired, its days left, and its
 * licensing and first-start flags.
 */
package com.seldetia.solrbrowser.newauth.control.period;

public interface IPeriod {

	boolean hasStarted();
	boolean isExpired();
	int getDaysLeft();
	String getName();
	boolean isOneLicensed();
	boolean isFirstStart();
}
