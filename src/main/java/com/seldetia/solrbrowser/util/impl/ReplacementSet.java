/*
 * Pairs a search string with its replacement.
 */
package com.seldetia.solrbrowser.util.impl;

class ReplacementSet {
	public String toRePlace=null;
	public String replacement=null;
	public ReplacementSet(String pToRePlace, String pReplacement) 
	{
		toRePlace=pToRePlace;
		replacement=pReplacement;
	}
	
	// returns to replace string with replaced tags
	public String apply(String pToReplace)
	{
		// Literal, all-occurrence replacement: with '{x}' and '1', 'a{x}b{x}' becomes 'a1b1'.
		return pToReplace.replace(toRePlace,replacement);	
	}
}
