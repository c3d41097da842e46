/*
 * Checks that AlphanumComparator orders digit runs by numeric value, so a2 and a02 come before
 * a10, and a twenty-digit number still sorts after 9.
 */
package com.seldetia.solrbrowser.util.impl;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

public class AlphanumComparatorTest {

	@Test
	public void numbersInNamesAreOrderedByValue() {
		String[] names = { "a10", "b", "a2", "a02", "a", "a2b", "12345678901234567890", "9" };
		Arrays.sort(names, new AlphanumComparator());
		assertArrayEquals(new String[] { "9", "12345678901234567890", "a", "a2", "a02", "a2b", "a10", "b" }, names);
	}
}
