/*
 * Servlet filter that counts the requests currently inside the filter chain and logs the start and
 * end of each request at trace level. doFilter increments a static AtomicInteger on entry and
 * decrements it in finally. The counter therefore holds the number of requests in flight,
 * including the current one. The constructor takes that counter by reflection from
 * SHIRequestCounterHelper when that class can be loaded, and otherwise creates a new one. init
 * reads three init parameters: a count threshold, whether to log only at or above that threshold,
 * and whether to always log full request info. Errors from the chain are logged and then rethrown.
 */
package com.seldetia.solrbrowser.view;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.util.impl.SHIWebUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.ThreadUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The Request Counting Filter counts requests on starting doFilter
 * 
 */
public class SHIRequestLoggerFilter extends HttpServlet implements Filter {

	private static final long serialVersionUID = -6792517087857190519L;
	/**
	 * shared with com.seldetia.web.filter.SHIRequestCounterHelper if that class is available
	 */
	private static AtomicInteger requestCounter = null;

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHIRequestLoggerFilter.class);
	
	private final static String INIT_PARAM_LOG_CALLSTACKS_ON_REQUEST_COUNT =  "log.callstacks.on.request.count"; 
	private final static String INIT_PARAM_LOG_ONLY_ON_REQUEST_COUNT = "log.only.on.request.count";
	private final static String INIT_PARAM_LOG_ALWAYS_EXTENDED = "log.always.extended";

	/**
	 * The default of -1 turns off the thread-info dump. Under the only-on-count gate it lets every
	 * count of -1 or more pass.
	 */
	private int logRequestCount = -1;
	private boolean logOnlyOnRequestCount = false;
	private boolean logAlwaysExtended = false;

	public SHIRequestLoggerFilter() {
		this.initRequestCounter();
		LOGGER.debug("initialized, requestCounter hash: " + requestCounter.hashCode());
	}
	/**
	 * counts the incoming request, logs its start and end on trace level and
	 * logs errors of the filter chain
	 * 
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException,
			ServletException {

		// The count includes this request. Example: with logRequestCount 5 and
		// logOnlyOnRequestCount true, a request that raises the counter from 3 to 4 logs nothing
		// at trace. One that raises it to 5 logs its start, its end and the thread infos.
		int requestCount = requestCounter.incrementAndGet();
		boolean logEnabled = !logOnlyOnRequestCount  || requestCount >= logRequestCount;
		HttpServletRequest hsrequest = (HttpServletRequest) request;
		// getSession(false) never creates a session; null means the client has none yet.
		HttpSession session = hsrequest.getSession(false);
		Thread currentThread = null;
		// requestId stays null unless trace logging ran for this request. Later steps use that
		// null to pick the form of the error message and to skip the end log.
		String requestId = null;
		if (LOGGER.isTraceEnabled() && logEnabled) {

			requestId = SHIWebUtil.getRequestId(hsrequest);
			currentThread = Thread.currentThread();

			// Full request info is logged for new or missing sessions, or whenever
			// log.always.extended is set.
			if (session == null || session.isNew() || logAlwaysExtended)
				LOGGER.trace("request start\trequestCount: " + requestCount
						+ "\tthread id: " + currentThread.getId() + "\tthread name: "
						+ currentThread.getName() + "\trequestId: " + requestId + "\t"
						+ SHIWebUtil.getRequestInfos(hsrequest, true));
			else
				// do not log some header fields on an existing session
				LOGGER.trace("request start\trequestCount: " + requestCount
						+ "\tthread id: " + currentThread.getId() + "\tthread name: "
						+ currentThread.getName() + "\trequestId: " + requestId + "\t"
						+ SHIWebUtil.getRequestInfos(hsrequest, false));
			// The thread-info dump needs a threshold to be configured and the current count to
			// reach it.
			if (logRequestCount > -1 && requestCount >= logRequestCount)
				LOGGER.trace("\n" + ThreadUtil.getThreadInfos());
		}

		try {
			filterChain.doFilter(request, response);
		} 
		catch (Throwable e) {
			// With no start line logged, the error carries the full request info. Otherwise the
			// requestId is enough to link it to the earlier start line.
			if (requestId == null)
				LOGGER.error("ERROR IN FILTERCHAIN:\t" + SHIWebUtil.getRequestInfos(hsrequest, true), e);
			else
				LOGGER.error("ERROR IN FILTERCHAIN:\trequestId: " + requestId, e);
			// Rethrown so that the container still sees the failure after it has been logged.
			throw e;
		}
		finally {
			// Runs in the finally block so the count also drops when the chain throws.
			requestCounter.decrementAndGet();
			if (requestId != null) {
				// The session is read again because the chain may have created or invalidated it
				// since the start.
				session = hsrequest.getSession(false);
				if (session == null)
					LOGGER.trace("request end\trequestId: " + requestId
							+ "\tsession: null");
				else
					LOGGER.trace("request end\trequestId: " + requestId + "\tsession isNew: "
							+ session.isNew() + "\tsessionId: " + session.getId());
			}
		}

	}
	/**
	 * init function
	 */
	public void init(FilterConfig config) throws ServletException {

		// The second argument is the value used when the parameter is absent or cannot be read.
		logRequestCount = StringUtil.toInt(
				config.getInitParameter(INIT_PARAM_LOG_CALLSTACKS_ON_REQUEST_COUNT), 
				-1);
		logOnlyOnRequestCount = StringUtil.getBoolean(
				config.getInitParameter(INIT_PARAM_LOG_ONLY_ON_REQUEST_COUNT), 
				false);
		logAlwaysExtended = StringUtil.getBoolean(
				config.getInitParameter(INIT_PARAM_LOG_ALWAYS_EXTENDED), 
				false);
		LOGGER.trace(INIT_PARAM_LOG_CALLSTACKS_ON_REQUEST_COUNT + ": " + logRequestCount
				+ "; " + INIT_PARAM_LOG_ONLY_ON_REQUEST_COUNT + ": " 
				+ logOnlyOnRequestCount);

	}
	
	/**
	 * initialized request Counter
	 * 
	 * takes the counter of com.seldetia.web.filter.SHIRequestCounterHelper by
	 * reflection (should be in tomcat's global libs), otherwise a new local
	 * counter is used
	 */
	private void initRequestCounter() {

		try {
			// Loading fails when the helper class is not visible to this class loader; that
			// failure lands in the catch below.
			Class<?> clazz = Class.forName("com.seldetia.web.filter.SHIRequestCounterHelper");
			Field f = clazz.getDeclaredField("requestCounter");
			// get(null) reads a static field. A missing field, blocked access or a wrong type also
			// ends in the catch.
			requestCounter = (AtomicInteger) f.get(null);

		} catch (Exception e) {
			LOGGER.error("error getting com.seldetia.web.filter.SHIRequestCounterHelper (should be in tomcat's global libs)", e);
			// The fallback counter is shared only by instances of this filter class.
			requestCounter = new AtomicInteger(0);
		}
	}
}
