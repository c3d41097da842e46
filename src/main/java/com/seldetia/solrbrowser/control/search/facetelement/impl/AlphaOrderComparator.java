/*
 * Orders facet counts by display name, comparing the upper-cased names one character at a time by
 * char value. When one name is a prefix of the other, the shorter name sorts first.
 */
package com.seldetia.solrbrowser.control.search.facetelement.impl;

import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;

import java.util.Comparator;

/**
 * Results in an alpha order for display name. Can be used in facet queries.
 */
public class AlphaOrderComparator implements Comparator<SHIFacetCount> {

	private static final int FIRSTISGREATER = 1;
	private static final int INPUTSEQUAL = 0;
	private static final int FIRSTISLOWER = -1;
	
	@Override
	public int compare(SHIFacetCount facet1, SHIFacetCount facet2) {
		char[] displayName1 = facet1.getDisplayName().toUpperCase().toCharArray();
		char[] displayName2 = facet2.getDisplayName().toUpperCase().toCharArray();
		
		int response = INPUTSEQUAL;
		for (int i = 0; i < displayName1.length; i++) {
			if (i >= displayName2.length) {
				response = FIRSTISGREATER;
				break;
			}
			
			if (displayName1[i] != displayName2[i]) {
				if (displayName1[i] > displayName2[i]) {
					response = FIRSTISGREATER;
				} else {
					response = FIRSTISLOWER;
				}
				
				break;
			}
		}
		
		// If the loop found no differing character and name 1 is shorter, it is a prefix of name
		// 2. For example, "AB" against "ABC" gives -1.
		if (response == INPUTSEQUAL && displayName1.length < displayName2.length) {
			response = FIRSTISLOWER;
		}
		
		return response;
	}

}
