package com.seldetia.logger.model;

/**
 * The Class RequestInfos serves for providing all needed request information to log.
 */
public class RequestInfos {
	/** The url. */
	private final String url;
	
	/** The query string. */
	private final String queryString;
	
	/** The user agent. */
	private final String userAgent;
	
	/** The remote address. */
	private final String remoteAddress;
	
	/** The forwarded for header. */
	private final String forwardedFor;
	
	/** The referer. */
	private final String referer;
	
	/** The request id. */
	private final String requestId;
	
	/** The session id. */
	private final String sessionId;
	
	/** The piwik visitor id. */
	private final String piwikVisitorId;
	
	/**
	 * Instantiates a new request infos.
	 *
	 * @param url            the url
	 * @param queryString            the query string
	 * @param userAgent            the user agent
	 * @param remoteAddress            the remote address
	 * @param forwardedFor            the forwarded for header
	 * @param referer            the referer
	 * @param requestId            the request id
	 * @param sessionId            the session id
	 * @param piwikVisitorId            the piwik visitor id
	 */
	public RequestInfos(final String url, final String queryString, final String userAgent, final String remoteAddress, final String forwardedFor, final String referer, final String requestId, final String sessionId, final String piwikVisitorId) {
		// All nine values are stored as given, with no null check or trimming, so every getter may
		// return null.
		super();
		this.url = url;
		this.queryString = queryString;
		this.userAgent = userAgent;
		this.remoteAddress = remoteAddress;
		this.forwardedFor = forwardedFor;
		this.referer = referer;
		this.requestId = requestId;
		this.sessionId = sessionId;
		// The piwik visitor id is kept apart from the session id, so a visitor can be followed
		// across sessions.
		this.piwikVisitorId = piwikVisitorId;
	}
	
	/**
	 * Gets the url.
	 *
	 * @return the url
	 */
	public String getUrl() {
		// The class is immutable: fields are final and there are no setters, so one instance can
		// be shared between threads.
		return url;
	}
	
	/**
	 * Gets the query string.
	 *
	 * @return the query string
	 */
	public String getQueryString() {
		return queryString;
	}
	
	/**
	 * Gets the user agent.
	 *
	 * @return the user agent
	 */
	public String getUserAgent() {
		return userAgent;
	}
	
	/**
	 * Gets the remote address.
	 *
	 * @return the remote address
	 */
	public String getRemoteAddress() {
		return remoteAddress;
	}
	
	/**
	 * Gets the forwarded for header.
	 *
	 * @return the forwarded for header
	 */
	public String getForwardedFor() {
		return forwardedFor;
	}
	
	/**
	 * Gets the referer.
	 *
	 * @return the referer
	 */
	public String getReferer() {
		return referer;
	}
	
	/**
	 * Gets the request id.
	 *
	 * @return the request id
	 */
	public String getRequestId() {
		return requestId;
	}
	
	/**
	 * Gets the session id.
	 *
	 * @return the session id
	 */
	public String getSessionId() {
		return sessionId;
	}
	
	/**
	 * Gets the piwik visitor id.
	 *
	 * @return the piwik visitor id
	 */
	public String getPiwikVisitorId() {
		return piwikVisitorId;
	}
	
}
