/*
 * Static helpers that turn an HttpServletRequest into log-friendly data: client addresses from the
 * X-FORWARDED-FOR header or the socket's remote address, flattened header and parameter strings,
 * and a RequestInfos record. The text variant of getRequestInfos builds on getAllHeadersAsString
 * and getParameterMapAsString. The RequestInfos variant pulls in getRequestId and
 * getPiwikVisitorId. The request ID is kept as a request attribute, so every call within one
 * request sees the same value once it has been created.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.logger.model.RequestInfos;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SHIWebUtil {
	private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHIWebUtil.class);
	
	/**
	 * Request attribute under which getRequestId keeps the generated ID for the lifetime of one
	 * request.
	 */
	private static final String	REQUEST_ID_ATTR	= "shiRequestId";
	
	private SHIWebUtil() {
		// avoid instantiation
	}
	
	/**
	 * Shortcut that prefers the forwarded header over the remote address.
	 */
	public static String getClientIP(HttpServletRequest request) {
		return getClientIP(request, true);
	}
	
	public static String getClientIP(HttpServletRequest request, boolean withForwardedFor) {
		if (request == null) {
			return null;
		}
		
		// The header is returned as it stands, so behind proxies it may hold a comma-separated
		// chain rather than one address.
		String clientIP = request.getHeader("X-FORWARDED-FOR");
		
		// The remote address is used when the header is absent or empty, or when the caller turns
		// forwarding off.
		if (StringUtil.isNullOrEmpty(clientIP) || !withForwardedFor) {
			clientIP = request.getRemoteAddr();
		}
		
		return clientIP;
	}
	
	/**
	 * Returns the forwarded chain in header order followed by the remote address, e.g. header "a,
	 * b" and remote "c" give the pieces StringUtil.split yields from "a, b" and then "c". Returns
	 * null only for a null request; otherwise the list may be empty.
	 */
	public static List<String> getAllClientIPs(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		
		List<String> lsRet = new ArrayList<>();
		
		String sIP = StringUtil.getStringInstance(request.getHeader("X-FORWARDED-FOR"));
		
		if (!sIP.isEmpty()) {
			if (sIP.contains(",")) {
				// The split result replaces the fresh list and has the remote address added to it
				// below, so it must be a list that accepts add.
				lsRet = StringUtil.split(sIP, ",");
			} else {
				lsRet.add(sIP);
			}
		}
		
		sIP = StringUtil.getStringInstance(request.getRemoteAddr());
		
		if (!sIP.isEmpty()) {
			lsRet.add(sIP);
		}
		
		return lsRet;
	}
	
	/**
	 * Joins headers as "name: v1|v2" entries separated by "; ", e.g. Accept with values a and b
	 * plus Host h give "Accept: a|b; Host: h".
	 */
	public static String getAllHeadersAsString(HttpServletRequest request) {
		Enumeration<?> headerNames;
		String headerName;
		boolean isFirst;
		Enumeration<?> headerValues;
		StringBuffer headerBf = new StringBuffer();
		
		headerNames = request.getHeaderNames();
		
		while (headerNames.hasMoreElements()) {
			headerName = (String) headerNames.nextElement();
			headerValues = request.getHeaders(headerName);
			
			// The separator goes before every header except the first, which is detected by the
			// buffer still being empty.
			if (headerBf.length() > 0) {
				headerBf.append("; ");
			}
			
			headerBf.append(headerName + ": ");
			isFirst = true;
			while (headerValues.hasMoreElements()) {
				if (!isFirst) {
					headerBf.append('|');
				}
				isFirst = false;
				headerBf.append(headerValues.nextElement());
			}
		}
		
		return headerBf.toString();
	}
	
	
	/**
	 * Renders parameters as {k=v, ...}: a key with no values appears bare, a single value as k=v,
	 * and several values as k=[v1|v2] via array2String.
	 */
	public static String getParameterMapAsString(HttpServletRequest request) {
		Map<String, String[]> map;
		StringBuilder parameters = new StringBuilder();
		
		map = request.getParameterMap();
		// Empty braces when the container supplies no map.
		if (map == null) {
			return "{}";
		}
		
		parameters.append("{");
		for (Map.Entry<String, String[]> param : map.entrySet()) {
			// Length 1 means only "{" has been written, so no comma goes before the first entry.
			if (parameters.length() > 1) {
				parameters.append(", ");
			}
			
			if (param.getValue() == null || param.getValue().length < 1) {
				parameters.append(param.getKey());
			} else if (param.getValue().length == 1) {
				parameters.append(param.getKey()).append("=").append(param.getValue()[0]);
			} else {
				parameters.append(param.getKey()).append("=[").append(StringUtil.array2String(param.getValue(), "|")).append("]");
			}
		}
		
		parameters.append("}");
		return parameters.toString();
	}
	
	
	/**
	 * Builds one tab-separated line: session state, URL and query string, then remote address,
	 * headers and encoding only when extendedInfo is set, and last the parameter map.
	 */
	public static String getRequestInfos(HttpServletRequest request, boolean extendedInfo) {
		if (request == null) {
			return "request is null";
		}
		StringBuilder requestInfo = new StringBuilder();
		
		// getSession(false) only reads an existing session and never creates one just for logging.
		HttpSession session = request.getSession(false);
		
		if (session == null) {
			requestInfo.append("session: null\t\t");
		} else {
			requestInfo.append("session isNew: ").append(session.isNew()).append("\tsessionId: ").append(session.getId());
		}
		
		requestInfo.append("\turl: ").append(request.getRequestURL());
		
		requestInfo.append("\tqueryString: ").append(request.getQueryString());
		
		if (extendedInfo) {
			requestInfo.append("\tremoteAddr: ").append(request.getRemoteAddr());
			requestInfo.append("\theaders: ").append(getAllHeadersAsString(request));
			requestInfo.append("\tencoding: ").append(request.getCharacterEncoding());
		}
		
		requestInfo.append("\tparameterMap: ").append(getParameterMapAsString(request));
		return requestInfo.toString();
	}
	
	
	/**
	 * Calling this also creates the request ID through getRequestId if none exists yet; the
	 * session ID stays null when there is no session.
	 */
	public static RequestInfos getRequestInfos(HttpServletRequest request, String piwikId) {
		String sessionId = null;
		
		HttpSession session = request.getSession(false);
		
		if (session != null) {
			sessionId = session.getId();
		}
		
		return new RequestInfos(request.getRequestURL().toString(), request.getQueryString(), request.getHeader("user-agent"), request.getRemoteAddr(), request.getHeader("X-FORWARDED-FOR"), request.getHeader("referer"), getRequestId(request), sessionId, getPiwikVisitorId(request, piwikId));
	}
	
	/**
	 * Creates a random UUID on the first call and stores it on the request, so later calls for the
	 * same request return the same ID. A stored empty string counts as missing and is replaced.
	 */
	public static String getRequestId(HttpServletRequest request) {
		String requestId = (String) request.getAttribute(REQUEST_ID_ATTR);
		
		if (StringUtil.isNullOrEmpty(requestId)) {
			requestId = UUID.randomUUID().toString();
			request.setAttribute(REQUEST_ID_ATTR, requestId);
		}
		
		return requestId;
	}
	
	/**
	 * Looks for a cookie whose name starts with "_pk_id.<piwikId>." and returns its value up to
	 * the first dot, e.g. value "x1.y2" gives "x1". A value with no dot, or one that starts with a
	 * dot, is returned whole. Returns null when piwikId is empty, when there are no cookies, or
	 * when no usable match is found.
	 */
	public static String getPiwikVisitorId(HttpServletRequest request, String piwikId) {
		if (StringUtil.isNullOrEmpty(piwikId)) {
			return null;
		}
		
		Cookie[] cookies = request.getCookies();
		
		if (cookies == null) {
			return null;
		}
		
		String firstFoundCookie = "";
		
		for (Cookie cookie : cookies) {
			// The trailing dot in the prefix keeps ID 1 from matching the cookies of ID 12.
			if (cookie.getName().startsWith("_pk_id." + piwikId + ".")) {
				if (!StringUtil.isNullOrEmpty(firstFoundCookie)) {
					firstFoundCookie = firstFoundCookie + " and " + cookie.getName();
					
					LOGGER.error("unexpected: found more than one matching visitorId cookie: " + firstFoundCookie + "; don't know which to take; took first");
				} else {
					firstFoundCookie = cookie.getName();
					
					String visitorId = cookie.getValue();
					
					if (!StringUtil.isNullOrEmpty(visitorId)) {
						int pos = visitorId.indexOf('.');
						if (pos > 0) {
							visitorId = visitorId.substring(0, pos);
						}
					} else {
						continue;
					}
					
					return visitorId;
				}
			}
		}
		
		return null;
	}
}
