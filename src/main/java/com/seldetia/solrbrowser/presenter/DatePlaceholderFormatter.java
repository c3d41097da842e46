/*
 * Formats the "date" placeholder. It parses text shaped like Date.toString output and renders it
 * with a display pattern read from configuration under this controller's property prefix, in the
 * configured time zone. Null or unparseable input yields a configured fallback text instead. The
 * recognised placeholder names can be replaced through setPlaceholders.
 */
package com.seldetia.solrbrowser.presenter;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.presenter.template.placeholder.IPlaceholderFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang3.StringUtils;

public class DatePlaceholderFormatter extends Controller implements IPlaceholderFormatter {

	private List<String> placeholders;
	/**
	 * Zone used for output, not for parsing; parsing uses the zone written in the input text.
	 */
	private String timeZone = "UTC";
	
	@Override
	public String format(String placeholder) {
		if (placeholder != null) {
			try {
				// The expected input is an English day name, month name, day, 24-hour time, zone
				// name and year.
				SimpleDateFormat parseFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
				Date date = parseFormat.parse(placeholder);
				
				// now format to configured format and timezone
				String displayFormat = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.DATE_PLACEHOLDER_FORMAT);
				// A blank or null timeZone falls back to the JVM default zone. An unknown ID makes
				// TimeZone.getTimeZone return GMT.
				TimeZone timeZoneObject = StringUtils.isNotBlank(timeZone)?TimeZone.getTimeZone(timeZone):TimeZone.getDefault();
				return DateFormatUtils.format(date, displayFormat, timeZoneObject);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Reached both for null input and after a parse failure.
		return getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.DATE_PLACEHOLDER_FALLBACK);
	}

	@Override
	public List<String> getPlaceholders() {
		if (placeholders == null) {
			placeholders = new ArrayList<String>();
			placeholders.add("date");
		}
		return placeholders;
	}
	
	public void setPlaceholders(List<String> placeholders) {
		this.placeholders = placeholders;
	}
	
	public String getTimeZone() {
		return timeZone;
	}
	
	public void setTimeZone(String sourceTimeZone) {
		this.timeZone = sourceTimeZone;
	}

}
