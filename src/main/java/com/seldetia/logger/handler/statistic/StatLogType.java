/*
 * Kinds of statistic record; each constant's name becomes a record's type string.
 */
package com.seldetia.logger.handler.statistic;

public enum StatLogType {
	AUTOSUGGESTSELECT,
	HITLIST,
	DOCVIEW,
}
