/*
 * Drives IndexRedirectFilter with dynamic-proxy servlet objects, so no container runs. The fake
 * request knows only its URL and its parameters, and every other request method returns null.
 */
package com.seldetia.solrbrowser.filter;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class IndexRedirectFilterTest {

	/** @return the redirect target, or "chain" when the request went on down the chain */
	private String filter(String url, Map<String, String> params) throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getRequestURL":
						return new StringBuffer(url);
					case "getParameter":
						return params.get(a[0]);
					default:
						return null;
					}
				});
		// A one-element array, because the lambdas may capture only effectively final locals but
		// still need to write the outcome.
		String[] result = { null };
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> {
					if ("sendRedirect".equals(m.getName())) {
						result[0] = (String) a[0];
					}
					return null;
				});
		// This overwrites any redirect target, so a filter that redirected and then also chained
		// would report chain.
		FilterChain chain = (req, resp) -> result[0] = "chain";
		new IndexRedirectFilter().doFilter(request, response, chain);
		return result[0];
	}

	@Test
	public void indexWithAliasGoesToDocumentWithTheEncodedAliasOnly() throws Exception {
		// Every parameter other than alias is dropped, and the alias is form-encoded: the space
		// becomes plus and the slash becomes %2F.
		assertEquals("http://host/app/xhtml/document.jsf?alias=a+b%2Fc",
				filter("http://host/app/xhtml/index.jsf", Map.of("alias", "a b/c", "other", "x")));
	}

	@Test
	public void xhtmlFolderGoesToIndexAndOtherRequestsPass() throws Exception {
		assertEquals("http://host/app/xhtml/index.jsf", filter("http://host/app/xhtml/", Map.of()));
		assertEquals("chain", filter("http://host/app/xhtml/index.jsf", Map.of()));
		// An alias on a page other than index.jsf causes no redirect.
		assertEquals("chain", filter("http://host/app/xhtml/search.jsf", Map.of("alias", "a")));
	}
}
