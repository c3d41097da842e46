/*
 * Declares a filter query that renders itself as one string.
 */
package com.seldetia.solrbrowser.model.query;

public interface ISHIFilterQuery {

	public String toFqString();
}
