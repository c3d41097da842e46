/*
 * Records a login marker for each login that was not restored automatically. First it reads the
 * previous marker, and if its "date" is a java.util.Date it stores that date as the user's
 * last-login string. Then it writes a new marker with the current UTC time and the user id. The
 * read comes before the write, so the value shown is the previous login and not the current one.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILoginHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILoginMarkerWriter;
import com.seldetia.solrbrowser.newauth.model.authenticate.EditableUser;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginMarkerHandler extends ServerController implements ILoginHandler {
	/**
	 * The 'Z' is literal text, not a zone field, so values must already be in UTC before
	 * formatting.
	 */
	private static final DateTimeFormatter TIMESTAMP_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
	
	/**
	 * Must be set before onLogin runs, because it is dereferenced there without a check.
	 */
	private ILoginMarkerWriter loginMarkerWriter;
	
	
	public LoginMarkerHandler() {
		super();
	}

	/**
	 * The RESTORED flag must be both present and true for the marker to be skipped; a present but
	 * false flag still writes one.
	 */
	@Override
	public void onLogin(User loggedInUser) {
		// if we were logged in automatically, we don't need to do anything
		if (loggedInUser.getAuthInfos().contains(BoolAuthInfo.RESTORED) && loggedInUser.getAuthInfos().get(BoolAuthInfo.RESTORED))
			return;
		
		// lets get the last lastLoginDate
		final Map<String, Object> oldMarkerInfo = this.loginMarkerWriter.getMarker(loggedInUser);
		if (oldMarkerInfo != null) {
			final Object lastLogin = oldMarkerInfo.get("date");
			// A date stored in any other type, or a marker without "date", leaves LAST_LOGIN_DATE
			// unchanged.
			if (lastLogin instanceof Date) {
				// The cast assumes the user object is an EditableUser; any other User
				// implementation throws ClassCastException here.
				final String parsedDate = TIMESTAMP_FORMATTER.format(((Date) lastLogin).toInstant().atZone(ZoneId.of("UTC")).toLocalDateTime());
				((EditableUser) loggedInUser).getAuthInfos().set(StringAuthInfo.LAST_LOGIN_DATE, parsedDate);
			}
		}
		
		final Map<String, String> markerInfo = constructMarker(loggedInUser);
		this.loginMarkerWriter.writeMarker(markerInfo);
	}
	
	private Map<String, String> constructMarker(final User loggedInUser) {
		// The user id is stored under a key read from configuration for this handler's prefix, and
		// the date under the fixed key "date".
		final Map<String, String> markerInfo = new HashMap<String, String>();
		
		// add info for the date/time of the login
		markerInfo.put("date", TIMESTAMP_FORMATTER.format(LocalDateTime.now(ZoneId.of("UTC")).atZone(ZoneId.of("UTC"))));
		// add info for the login name of the user
		markerInfo.put(getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.NOTES_FIELD_USERID), loggedInUser.getUserId());
		
		return markerInfo;
	}

	public ILoginMarkerWriter getLoginMarkerWriter() {
		return this.loginMarkerWriter;
	}

	public void setLoginMarkerWriter(final ILoginMarkerWriter loginMarkerWriter) {
		this.loginMarkerWriter = loginMarkerWriter;
	}
}
