/*
 * Declares a boost query that renders itself as one string.
 */
package com.seldetia.solrbrowser.model.query;

public interface ISHIBoostQuery {
	
	public String toBqString();
}
