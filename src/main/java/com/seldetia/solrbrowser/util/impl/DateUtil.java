package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parsing, formatting and calculating of dates. SimpleDateFormat is not thread safe, so every call
 * builds its own formatter.
 */
public final class DateUtil {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DateUtil.class);

	/** Pattern of the 24h timestamps written into the textmarker files. */
	private static final String TIMESTAMP_24H_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private DateUtil() {
	}

	public static Date getCurrentDate() {
		return new Date();
	}

	/**
	 * Parses the text with the pattern; null or empty text, a bad pattern or text that does not
	 * parse give null. Names of days and months are read in English, the form Date.toString writes.
	 */
	public static Date getDate(String text, String pattern) {
		if (StringUtil.isNullOrEmpty(text) || StringUtil.isNullOrEmpty(pattern)) {
			return null;
		}
		try {
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over rather than
			// fail: month 13 becomes January of the following year. Text after the parsed part is
			// ignored.
			return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
		} catch (ParseException | IllegalArgumentException e) {
			LOGGER.debug("could not parse date '" + text + "' with pattern '" + pattern + "'");
			return null;
		}
	}

	/**
	 * Formats the date with the pattern in the default locale and time zone; a null date or pattern
	 * gives null.
	 */
	public static String formatDate(Date date, String pattern) {
		if (date == null || pattern == null) {
			return null;
		}
		// This and getDate both use the default time zone, so a timestamp reads back the same only
		// under the same zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Formats the date with the pattern in the given time zone; a null date stands for now.
	 */
	public static String formatDateWithTimezone(Date date, String pattern, TimeZone timeZone) {
		// A null pattern throws NullPointerException from the SimpleDateFormat constructor.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		if (timeZone != null) {
			format.setTimeZone(timeZone);
		}
		return format.format(date != null ? date : getCurrentDate());
	}

	/**
	 * Formats as "yyyy-MM-dd HH:mm:ss"; a null date gives an empty string.
	 */
	public static String formateDateToTimestamp24h(Date date) {
		if (date == null) {
			return "";
		}
		return formatDate(date, TIMESTAMP_24H_PATTERN);
	}

	/**
	 * Reads a timestamp written by formateDateToTimestamp24h; null when it does not parse.
	 */
	public static Date getDateOfTimestamp24h(String timestamp) {
		return getDate(timestamp, TIMESTAMP_24H_PATTERN);
	}

	/**
	 * Returns a new date, the given one plus the years, months and days (negative values go back).
	 */
	public static Date addToDate(Date date, int years, int months, int days) {
		if (date == null) {
			return null;
		}
		// Works on a copy, so the caller's date stays unchanged.
		Date result = new Date(date.getTime());
		addToDateDirect(result, years, months, days);
		return result;
	}

	/**
	 * Adds the years, months and days to the given date object itself.
	 */
	public static void addToDateDirect(Date date, int years, int months, int days) {
		if (date == null) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Years, months and days are added in that order, and each step clamps the day to the
		// month's length. Example: the 31st plus one month into a 30-day month gives the 30th.
		calendar.add(Calendar.YEAR, years);
		calendar.add(Calendar.MONTH, months);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		date.setTime(calendar.getTimeInMillis());
	}

	/**
	 * Sets the given date object itself to a midnight in the default time zone: the start of its
	 * day, or with nextDay the start of the following day.
	 */
	public static void setDateToMidnight(Date date, boolean nextDay) {
		if (date == null) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (nextDay) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		date.setTime(calendar.getTimeInMillis());
	}
}
