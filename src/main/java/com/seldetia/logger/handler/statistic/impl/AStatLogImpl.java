/*
 * Shared base for statistic records. Subclass constructors pass in a type string, publication
 * name, request infos and an extra-info map; the base also stamps the creation time. Every field
 * is final and set once, then exposed through plain getters.
 */
package com.seldetia.logger.handler.statistic.impl;

import com.seldetia.logger.handler.statistic.interfaces.IStatLog;
import com.seldetia.logger.model.RequestInfos;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public abstract class AStatLogImpl implements IStatLog {
	private final String type;
	private final Calendar date;
	private final String publicationName;
	private final RequestInfos requestInfos;
	private final Map<String, Object> additionalInfos;

	protected AStatLogImpl(String type, String publicationName, RequestInfos requestInfos, Map<String, Object> additionalInfos) {
		this.type = type;
		// Set to the construction moment in the default time zone, never to a caller-supplied
		// time.
		this.date = new GregorianCalendar();
		this.publicationName = publicationName;
		this.requestInfos = requestInfos;

		// A null map is replaced by an empty HashMap, so getAdditionalInfos never returns null; a
		// non-null map is kept by reference, so later caller changes show through.
		if (additionalInfos == null) {
			this.additionalInfos = new HashMap<String, Object>();
		} else {
			this.additionalInfos = additionalInfos;
		}
	}

	@Override
	public String getType() {
		return this.type;
	}

	@Override
	public Calendar getDate() {
		return this.date;
	}

	@Override
	public String getPublicationName() {
		return this.publicationName;
	}

	@Override
	public RequestInfos getRequestInfos() {
		return this.requestInfos;
	}

	@Override
	public Map<String, Object> getAdditionalInfos() {
		return this.additionalInfos;
	}
}
