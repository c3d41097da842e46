/*
 * Contract for producing one query description string; CsvQueryLogImpl joins it with delimiters.
 */
package com.seldetia.logger.handler.interfaces;

public interface IQueryLog {
	String getQueryInfo();

}
