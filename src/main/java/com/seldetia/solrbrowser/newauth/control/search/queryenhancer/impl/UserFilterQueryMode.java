package com.seldetia.solrbrowser.newauth.control.search.queryenhancer.impl;

/**
 * Values of the configured user filter mode, read by name.
 */
public enum UserFilterQueryMode {
	/**
	 * Apply user group filter query enhancement
	 */
	GROUP,
	/**
	 * Apply user filter query enhancement
	 */
	USER,
	/**
	 * Apply user + group filter query enhancement
	 */
	COMBINED;
}
