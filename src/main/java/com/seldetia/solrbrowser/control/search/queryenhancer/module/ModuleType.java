package com.seldetia.solrbrowser.control.search.queryenhancer.module;

public enum ModuleType {
	/**
	 * Modifies the query string by a regular expression.
	 */
	regexp
}
