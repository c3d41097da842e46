/*
 * Formats the "datetime" placeholder. Text shaped like Date.toString (US locale) is parsed and
 * rewritten in UTC as day, abbreviated month name, year and hour:minute, followed by the literal "
 * Uhr". Null or unparseable input yields null.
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

public class DateTimePlaceholderFormatter implements IPlaceholderFormatter {

	private List<String> placeholders;
	
	@Override
	public String format(String placeholder) {
		if (placeholder != null) {
			try {
				SimpleDateFormat parseFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
				Date date = parseFormat.parse(placeholder);
				// The month name follows the JVM default locale, because DateFormatUtils.format is
				// called without a locale.
				return DateFormatUtils.format(date, "dd'. 'MMM' 'yyyy', 'HH:mm' Uhr'", TimeZone.getTimeZone("UTC"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public List<String> getPlaceholders() {
		if (placeholders == null) {
			placeholders = new ArrayList<String>();
			placeholders.add("datetime");
		}
		return placeholders;
	}
	
	public void setPlaceholder(List<String> placeholders) {
		this.placeholders = placeholders;
	}

}
