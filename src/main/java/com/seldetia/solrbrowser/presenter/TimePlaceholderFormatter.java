/*
 * Formats the "time" placeholder. Text shaped like Date.toString (US locale) is parsed and
 * rendered as 24-hour hour:minute in UTC. Null or unparseable input yields null.
 */
package com.seldetia.solrbrowser.presenter;

import com.seldetia.solrbrowser.presenter.template.placeholder.IPlaceholderFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.time.DateFormatUtils;

public class TimePlaceholderFormatter implements IPlaceholderFormatter {

	private List<String> placeholders;

	@Override
	public String format(String placeholder) {
		if (placeholder != null) {
			try {
				SimpleDateFormat parseFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
				Date date = parseFormat.parse(placeholder);
				// The zone named in the input is honoured while parsing. For example, 14:30 in a
				// zone two hours ahead of UTC prints as 12:30.
				return DateFormatUtils.format(date, "HH:mm", TimeZone.getTimeZone("UTC"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Reached for null input and after a parse failure, which only prints its stack trace.
		return null;
	}

	@Override
	public List<String> getPlaceholders() {
		if (placeholders == null) {
			placeholders = new ArrayList<String>();
			placeholders.add("time");
		}
		return placeholders;
	}
	
	public void setPlaceholders(List<String> placeholders) {
		this.placeholders = placeholders;
	}

}
