/*
 * Declares one mapping from a unique key string to another string.
 */
package com.seldetia.solrbrowser.control.notes;

public interface INoteIdEnhancer {
	public String enhance( String uniqueKey );
}
