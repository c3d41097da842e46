package com.seldetia.logger.response.time;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.MarkerManager;

/**
 * The Class JSFPerformanceFilter is used for measuring and logging any http request on performance. The logging is done with the marker "JSF_PERFORMANCE".
 */
public class JSFPerformanceFilter implements Filter {
    
    /** The Constant LOGGER. */
    private static final ISHILogger LOGGER = ShiLoggerFactory
            .getLogger(JSFPerformanceFilter.class);
    
    /** The Filter setting for which urls to accept. */
    private Pattern acceptFilter;
    
    /** The Filter setting for which urls to ignore. */
    private Pattern ignoreFilter;
    
    /** The delimiter for the log message. */
    private String logDelimiter = ";";
    
    /*
     * (non-Javadoc)
     * @see javax.servlet.Filter#destroy()
     */
    @Override
    public void destroy() {
    }
    
    /*
     * (non-Javadoc)
     * @see
     * javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
        // A blank or missing acceptFilter leaves the pattern null, and doFilter then accepts every
        // request whose URI is not ignored.
        final String acceptFilter = filterConfig.getInitParameter("acceptFilter");
        if (StringUtils.isNotBlank(acceptFilter)) {
            try {
                this.acceptFilter = Pattern.compile(acceptFilter);
            }
            catch (final Exception e) {
                this.acceptFilter = Pattern.compile("/*");
            }
        }
        // If ignoreFilter is not set, the pattern stays null, and doFilter ignores no
        // request.
        final String ignoreFilter = filterConfig.getInitParameter("ignoreFilter");
        if (StringUtils.isNotBlank(ignoreFilter)) {
            try {
                this.ignoreFilter = Pattern.compile(ignoreFilter);
            }
            catch (final Exception e) {
                // The empty pattern matches only the empty URI, so an invalid ignore regex ends up
                // ignoring nothing.
                this.ignoreFilter = Pattern.compile("");
            }
        }
        final String delimiter = filterConfig.getInitParameter("logDelimiter");
        if (StringUtils.isNotBlank(delimiter)) {
            this.logDelimiter = delimiter;
        }
    }
    
    /*
     * (non-Javadoc)
     * @see
     * javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
     * javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    @Override
    public void doFilter(final ServletRequest req, final ServletResponse res,
            final FilterChain chain) throws IOException, ServletException {
        final HttpServletRequest httpreq = (HttpServletRequest)req;
        // Both patterns use matches(), so each has to match the whole request URI, not just a part
        // of it.
        if ((ignoreFilter == null || ignoreFilter.matcher(httpreq.getRequestURI()).matches() == false)
                && (acceptFilter == null || acceptFilter.matcher(httpreq.getRequestURI()).matches())) {
            final HttpServletResponse httpres = (HttpServletResponse)res;
            // Use a counter to measure the content length for result send back to user
            final PerformanceServletResponse counter = new PerformanceServletResponse(httpres);
            // The wrapper is put on the request so later code can read the same byte counter and
            // start time.
            httpreq.setAttribute("counter", counter);
            // Process the request
            chain.doFilter(req, counter);
            // After the request resource has already finished, get the end of the request time
            counter.flushBuffer();
            final long timeUsed = counter.getElapsedTime();
            // Print Online statistics
            LOGGER.trace(MarkerManager.getMarker("JSF_PERFORMANCE"),
                    buildMessage(httpreq, counter, timeUsed));
        }
        else {
            // A request that is not measured gets the original response, so it pays no wrapping or
            // logging cost.
            chain.doFilter(req, res);
        }
    }
    
    /**
     * Checks if is <b>AJAX</b> partial request.
     *
     * @param httpreq the <b>http request</b>
     * @return true, if is <b>AJAX</b> partial request
     */
    private boolean isAJAX(final HttpServletRequest httpreq) {
        // This header is present only on JSF partial requests; it must equal "partial/ajax"
        // exactly, case included.
        final String request = httpreq.getHeader("faces-request");
        if (request != null)
            if (request.equals("partial/ajax"))
                return true;
        return false;
    }
    
    /**
     * Builds the message.
     *
     * @param httpreq the http request
     * @param counter the counter
     * @param timeUsed the time used for calculation
     * @return the string
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private String buildMessage(final HttpServletRequest httpreq,
            final PerformanceServletResponse counter, final long timeUsed) throws IOException {
        final StringBuffer buffer = new StringBuffer();
        buffer.append("Elapsed time: ");
        // The time comes in nanoseconds; dividing by 1,000,000 truncates, so 2,499,999 ns is
        // logged as 2ms.
        buffer.append(timeUsed / 1000000L);
        buffer.append("ms");
        buffer.append(logDelimiter);
        buffer.append("Page size: ");
        // The division uses 1000, not 1024, and truncates, so 1,999 bytes is logged as 1KB.
        buffer.append(counter.getByteCount() / 1000);
        buffer.append("KB");
        buffer.append(logDelimiter);
        buffer.append("URL: ");
        buffer.append(httpreq.getRequestURL());
        if (StringUtils.isNotBlank(httpreq.getQueryString())) {
            buffer.append("?");
            buffer.append(httpreq.getQueryString());
        }
        buffer.append(logDelimiter);
        buffer.append("Is AJAX: ");
        buffer.append(isAJAX(httpreq));
        return buffer.toString();
    }
}
