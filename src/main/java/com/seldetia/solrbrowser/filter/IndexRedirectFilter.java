/*
 * Checks each request URL and either redirects it or passes it on, with alias lookups on index.jsf
 * going to document.jsf and bare /xhtml/ folder requests going to index.jsf. Redirected requests
 * never reach the rest of the chain.
 */
package com.seldetia.solrbrowser.filter;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter that redirects the index.jsf view to document.jsf for easier alias access
 * and requests to the /xhtml/ folder to index.jsf.
 */
public class IndexRedirectFilter implements Filter {
	private final String INDEX = "index.jsf";
	private final String DOCUMENT = "document.jsf";
	private final String ALIAS = "alias";
	private final String XHTML = "/xhtml/";

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		StringBuffer reqUrl = httpServletRequest.getRequestURL();
		String requestUrl = reqUrl.toString();
		// getRequestURL excludes the query string, so only alias is carried over and other
		// parameters are dropped. replace swaps every occurrence of index.jsf. Example:
		// .../index.jsf?alias=a b becomes .../document.jsf?alias=a+b.
		if (requestUrl.contains(INDEX) && request.getParameter(ALIAS) != null) {
			String newUrl = requestUrl.replace(INDEX, DOCUMENT) + "?" + ALIAS + "="
					+ URLEncoder.encode(request.getParameter(ALIAS), StandardCharsets.UTF_8.name());
			((HttpServletResponse) response).sendRedirect(newUrl);
		}
		else if (requestUrl.endsWith(XHTML)) {
			// Example: .../app/xhtml/ redirects to .../app/xhtml/index.jsf.
			String newUrl = requestUrl + INDEX;
			((HttpServletResponse) response).sendRedirect(newUrl);
		}
		else chain.doFilter(request, response);
	}

	@Override
	public void destroy() {}

	@Override 
	public void init(FilterConfig filterConfig) throws ServletException {}
}
