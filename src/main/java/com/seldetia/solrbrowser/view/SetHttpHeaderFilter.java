/*
 * Sets HTTP response headers from a JSON object held in the filter's "headerConfig" init
 * parameter. init parses that parameter once and keeps the object; doFilter copies each of its
 * key/value pairs onto every response and then passes the request down the chain; destroy drops
 * both references.
 */
package com.seldetia.solrbrowser.view;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class sets HTTP headers according to the configuration in the web.xml.
 */
public class SetHttpHeaderFilter implements Filter {
	protected JSONObject headerConfig = null;
	protected FilterConfig filterConfig = null;

	public void destroy() {
		headerConfig = null;
		filterConfig = null;
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		// Headers are set before chain.doFilter, so they are already in place before later filters
		// or the servlet can commit the response.
		Iterator keys = headerConfig.keys();
		while (keys.hasNext()) {
			String key = (String)keys.next();
			// A key whose value getString rejects only prints a stack trace, and the loop goes on
			// with the remaining keys.
			try {
				((HttpServletResponse) response).setHeader(key, headerConfig.getString(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		chain.doFilter(request, response);
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;

		try {
			// The parameter must hold JSON object text, for example {"Cache-Control":"no-cache"}.
			headerConfig = new JSONObject(filterConfig.getInitParameter("headerConfig"));
		} catch (JSONException e) {
			e.printStackTrace();

		}

	}
}
