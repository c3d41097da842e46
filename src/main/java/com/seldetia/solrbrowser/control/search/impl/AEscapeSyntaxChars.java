/*
 * Maps the one-argument escapeSyntaxChars onto the two-argument form, always passing false as the
 * flag.
 */
package com.seldetia.solrbrowser.control.search.impl;

import com.seldetia.solrbrowser.control.search.IEscapeSyntaxCharacters;

public abstract class AEscapeSyntaxChars implements IEscapeSyntaxCharacters {

	@Override
	public String escapeSyntaxChars(String searchString) {
		return escapeSyntaxChars(searchString, false);
	}
	
}
