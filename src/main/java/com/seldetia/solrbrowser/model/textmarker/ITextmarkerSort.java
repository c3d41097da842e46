/*
 * Contract for anything that can report an alias string.
 */
package com.seldetia.solrbrowser.model.textmarker;

public interface ITextmarkerSort {
	
	public String getAlias();
	
}
