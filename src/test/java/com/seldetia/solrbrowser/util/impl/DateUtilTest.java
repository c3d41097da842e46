/*
 * Checks DateUtil's parsing and formatting with explicit patterns, its null result for unparsable,
 * empty or null text, and its calendar arithmetic.
 */
package com.seldetia.solrbrowser.util.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void parsesAndFormatsWithPattern() {
		Date date = DateUtil.getDate("2030-12-31", "yyyy-MM-dd");
		assertEquals("31.12.2030", DateUtil.formatDate(date, "dd.MM.yyyy"));
		assertEquals("2030-12-31 00:00:00", DateUtil.formateDateToTimestamp24h(date));
		assertEquals(date, DateUtil.getDateOfTimestamp24h("2030-12-31 00:00:00"));
		// Date.toString() yields the pattern EEE MMM dd HH:mm:ss z yyyy, so parsing it back must
		// give the same instant.
		assertEquals(date, DateUtil.getDate(date.toString(), "EEE MMM dd HH:mm:ss z yyyy"));
		assertEquals("1970-01-01T00:00:00Z",
				DateUtil.formatDateWithTimezone(new Date(0), "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC")));
	}

	@Test
	public void unparsableOrEmptyTextGivesNull() {
		assertNull(DateUtil.getDate("FirstStart", "yyyy-MM-dd"));
		assertNull(DateUtil.getDate("", "yyyy-MM-dd"));
		assertNull(DateUtil.getDate(null, "yyyy-MM-dd"));
	}

	@Test
	public void calculatesDates() {
		Date start = DateUtil.getDate("2030-01-31 13:45:00", "yyyy-MM-dd HH:mm:ss");
		// One month and two days after 31 January 2030, not a leap year, comes out as 2 March.
		Date end = DateUtil.addToDate(start, 0, 1, 2);
		assertEquals("2030-01-31 13:45:00", DateUtil.formateDateToTimestamp24h(start));
		assertEquals("2030-03-02 13:45:00", DateUtil.formateDateToTimestamp24h(end));
		// setDateToMidnight changes the date in place; false keeps the same day, while true below
		// moves 31 January 13:45 to 1 February 00:00.
		DateUtil.setDateToMidnight(end, false);
		assertEquals("2030-03-02 00:00:00", DateUtil.formateDateToTimestamp24h(end));
		DateUtil.setDateToMidnight(start, true);
		assertEquals("2030-02-01 00:00:00", DateUtil.formateDateToTimestamp24h(start));
		// Also in place: one year on and one day back from 2030-02-01 gives 2031-01-31.
		DateUtil.addToDateDirect(start, 1, 0, -1);
		assertEquals("2031-01-31 00:00:00", DateUtil.formateDateToTimestamp24h(start));
	}
}
