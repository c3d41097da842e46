/*
 * Checks that SetHttpHeaderFilter reads a JSON object of header names and values from its
 * headerConfig init parameter, sets each on the response and passes the request on down the chain.
 */
package com.seldetia.solrbrowser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class SetHttpHeaderFilterTest {

	@Test
	public void setsEveryConfiguredHeaderAndContinuesTheChain() throws Exception {
		SetHttpHeaderFilter filter = new SetHttpHeaderFilter();
		// The FilterConfig proxy answers only getInitParameter("headerConfig"); every other call
		// returns null.
		filter.init((FilterConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { FilterConfig.class },
				(p, m, a) -> "getInitParameter".equals(m.getName()) && "headerConfig".equals(a[0])
						? "{\"X-Frame-Options\":\"SAMEORIGIN\",\"Cache-Control\":\"no-cache\"}" : null));

		Map<String, String> headers = new HashMap<>();
		// The response proxy records setHeader calls in the map and ignores every other method.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> {
					if ("setHeader".equals(m.getName())) {
						headers.put((String) a[0], (String) a[1]);
					}
					return null;
				});
		boolean[] chained = { false };
		FilterChain chain = (req, resp) -> chained[0] = true;

		filter.doFilter(null, response, chain);

		// Exactly two headers, one for each configured entry, and none beyond them.
		assertEquals(2, headers.size());
		assertEquals("SAMEORIGIN", headers.get("X-Frame-Options"));
		assertEquals("no-cache", headers.get("Cache-Control"));
		assertTrue(chained[0]);
	}
}
