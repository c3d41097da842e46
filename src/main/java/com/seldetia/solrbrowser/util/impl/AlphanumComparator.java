package com.seldetia.solrbrowser.util.impl;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares strings so that embedded numbers are ordered by their value: "a2" comes before "a10".
 * The strings are split into runs of digits and runs of other characters; digit runs are compared
 * as numbers, other runs as text. Numbers of equal value that differ only in leading zeros decide
 * only when nothing else does, the one with fewer zeros first. Null comes first.
 */
public class AlphanumComparator implements Comparator<String>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(String s1, String s2) {
		if (s1 == null || s2 == null) {
			return s1 == null ? (s2 == null ? 0 : -1) : 1;
		}
		int i1 = 0;
		int i2 = 0;
		int zeros = 0;
		while (i1 < s1.length() && i2 < s2.length()) {
			String chunk1 = getChunk(s1, i1);
			String chunk2 = getChunk(s2, i2);
			i1 += chunk1.length();
			i2 += chunk2.length();
			int result;
			// A digit run against a non-digit run is compared as text, so digits sort before
			// letters: "1a" comes before "a".
			if (Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))) {
				result = compareNumbers(chunk1, chunk2);
				// Only the first tie between runs of different length is kept. Example: "a01" and
				// "a1" tie on value, zeros becomes 1, and "a1" sorts first.
				if (result == 0 && zeros == 0) {
					zeros = chunk1.length() - chunk2.length();
				}
			} else {
				result = chunk1.compareTo(chunk2);
			}
			if (result != 0) {
				return result;
			}
		}
		// The remaining lengths decide before the zeros: "a" sorts before "a1".
		int rest = (s1.length() - i1) - (s2.length() - i2);
		return rest != 0 ? rest : zeros;
	}

	/**
	 * The run of digits or of non-digits starting at the index.
	 */
	private static String getChunk(String s, int start) {
		boolean digits = Character.isDigit(s.charAt(start));
		int end = start + 1;
		while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
			end++;
		}
		return s.substring(start, end);
	}

	/**
	 * Compares two digit runs by value without parsing, so any length works.
	 */
	private static int compareNumbers(String n1, String n2) {
		String t1 = stripLeadingZeros(n1);
		String t2 = stripLeadingZeros(n2);
		if (t1.length() != t2.length()) {
			// After stripping zeros, the longer run is the larger number: "9" comes before "10".
			return t1.length() - t2.length();
		}
		return t1.compareTo(t2);
	}

	private static String stripLeadingZeros(String number) {
		int i = 0;
		// At least one digit is kept, so "000" becomes "0".
		while (i < number.length() - 1 && number.charAt(i) == '0') {
			i++;
		}
		return number.substring(i);
	}
}
