/*
 * Adds a Last-Modified header to every response, computed from the current date after
 * DateUtil.setDateToMidnight and formatted in English as an HTTP-style date in GMT, then continues
 * the chain.
 */
package com.seldetia.solrbrowser.filter;

import com.seldetia.solrbrowser.util.impl.DateUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Sets the Last-Modified header to midnight of the current day, so browsers
 * can serve cached content for the rest of the day.
 */
public class LastModifiedFilter implements Filter {
	/**
	 * SimpleDateFormat is not thread-safe, so this shared static instance is only touched inside
	 * synchronized blocks.
	 */
	private static final SimpleDateFormat DATE_FORMAT_GMT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);

	public LastModifiedFilter() {
		// Every new filter instance sets the same GMT zone on the shared formatter again; the lock
		// keeps that from overlapping a format call.
		synchronized (DATE_FORMAT_GMT) {
			DATE_FORMAT_GMT.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
	}
	@Override public void destroy() {}
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
		Date date = new Date();
		DateUtil.setDateToMidnight(date, false);
		String lastModified;
		synchronized (DATE_FORMAT_GMT) {
			lastModified = DATE_FORMAT_GMT.format(date);
		}
		((HttpServletResponse) response).setHeader("Last-Modified", lastModified);
		filterChain.doFilter(request, response);
	}
	@Override public void init(FilterConfig config) throws ServletException {}
}
