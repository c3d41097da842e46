package com.seldetia.logger.handler.impl;

import com.seldetia.logger.handler.interfaces.IQueryLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * Builds one delimiter separated line from caller trace, the allowed query params and any
 * additional params.
 */
public class CsvQueryLogImpl implements IQueryLog {

	private Map<String, Object> queryParams;
	private String[] additionalParams;
	private char delimiter = ';';
	private String[] allowedParams = {"q", "fq"};

	public CsvQueryLogImpl(final Map<String, Object> queryParams, final String ... additionalParams) {
		this.queryParams = queryParams;
		this.additionalParams = additionalParams;
	}

	@Override
	public String getQueryInfo() {
		// Any exception while building the line is turned into an error text, so callers always
		// get a string back.
		String msg = null;

		try {
			final StringBuffer buffer = new StringBuffer();
			buffer.append(this._getTraceString());
			buffer.append(this.delimiter);

			// With a null map the query params and their trailing delimiter are left out entirely.
			if (this.queryParams != null) {
				buffer.append(this._getQueryParams(queryParams));
				buffer.append(this.delimiter);
			}

			buffer.append(this._getAdditionalString());
			msg = buffer.toString();
		}
		catch (final Exception e) {
			msg = "[Error getting query infos in " + CsvQueryLogImpl.class.toString() + "] " + e.getMessage();
		}

		return msg;
	}

	/**
	 * Joins additional params to delimiter separated string.
	 *
	 * @return String
	 */
	private String _getAdditionalString() {
		return StringUtils.join(this.additionalParams, this.delimiter);
	}

	/**
	 * Gets String with trace informations.
	 *
	 * @return String
	 */
	private String _getTraceString() {
		StackTraceElement[] trace = null;
		String callerClass = null;
		String callerMethod = null;
		String callerMethodParents = null;

		// caller frames are read at fixed stack depths
		trace = Thread.currentThread().getStackTrace();
		// Index 6 is only the caller while the call chain between here and the caller keeps its
		// exact depth; adding a wrapper method shifts every frame read here.
		callerClass = trace[6].getClassName();
		callerMethod = trace[6].getMethodName();
		// Needs at least ten frames; a shorter stack throws, and getQueryInfo returns its error
		// text instead.
		callerMethodParents = trace[7].getMethodName() + "->" + trace[8].getMethodName() + "->" + trace[9].getMethodName();

		final String[] traceElements = {callerClass, callerMethod, callerMethodParents};
		return StringUtils.join(traceElements, this.delimiter);
	}

	/**
	 * Gets String with mapped query parameters joint by a delimiter.<br>
	 * Missing parameters will be added as whitespaces, see {@code _addMissingParams()}.
	 *
	 * @param queryParams Query parameters map
	 * @return String
	 */
	private String _getQueryParams(Map<String, Object> queryParams) {
		final List<String> paramList = new ArrayList<String>();
		// Only keys in this list reach the output; all other entries of the map are dropped.
		final List<String> allowedParams = Arrays.asList(this.allowedParams);

		// add missing params as whitespaces
		queryParams = this._addMissingParams(queryParams);

		for (final Map.Entry<String, Object> singleParam : queryParams.entrySet()) {
			if (allowedParams.contains(singleParam.getKey())) {
				// A null value for an allowed key throws a NullPointerException here.
				paramList.add(singleParam.getKey() + "=" + singleParam.getValue().toString());
			}
		}

		// Output order follows the sorted keys, so "q" comes after "fq".
		return StringUtils.join(paramList, this.delimiter);
	}

	/**
	 * Adds missing allowed params.
	 *
	 * @param callerParams Mapped query parameters, left unchanged
	 * @return Map
	 */
	private Map<String, Object> _addMissingParams(final Map<String, Object> callerParams) {
		final Map<String, Object> mappedParams = new TreeMap<String, Object>(callerParams);
		// Each absent allowed key gets a single space, so every allowed param always shows up,
		// e.g. "q= " when q is missing.
		for (int i=0; i<this.allowedParams.length; i++) {
			if (!mappedParams.containsKey(this.allowedParams[i])) {
				mappedParams.put(this.allowedParams[i], " ");
			}
		}
		return mappedParams;
	}

}
