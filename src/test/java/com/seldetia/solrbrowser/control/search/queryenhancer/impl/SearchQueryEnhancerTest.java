/*
 * Exercises query enhancers that rewrite an SHIQuery: the escaping enhancer, the parameter-driven
 * sort enhancer and the configured sort enhancer. Request parameters and configuration are
 * supplied by overriding getParam and getConfiguration in anonymous subclasses, so no web context
 * is needed.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;

public class SearchQueryEnhancerTest {

	@Test
	public void escapeEnhancerEscapesTheSearchString() {
		SHIQuery query = new SHIQuery("§ 3 (a)");
		// The section sign and the digit pass through unchanged, and only the parentheses are
		// escaped.
		new EscapeSolrSpecialCharsQueryEnhancer().enhance(query);
		assertEquals("§ 3 \\(a\\)", query.getQ());
	}

	@Test
	public void paramSortKeepsBareFieldsAndUpperCaseDirections() {
		SHIQuery query = new SHIQuery("*:*");
		new ParamSortQueryEnhancer() {
			@Override
			public String getParam(String key) {
				return "date, title ASC";
			}
		}.enhance(query);
		// A bare field gets desc as its direction, and an upper-case ASC is lower-cased.
		assertEquals("date desc, title asc", query.getSort().toString());
	}

	/** Sort enhancer with "date desc, title asc" configured for searches under alias "law". */
	private static SortQueryEnhancer sortEnhancer(final String sortParam) {
		// The dynamic proxy answers getStringMapEntry, whatever key is asked, with a map that
		// holds only the alias law, and every other method returns null.
		final IConfigurationServiceProvider conf = (IConfigurationServiceProvider) Proxy.newProxyInstance(
				SearchQueryEnhancerTest.class.getClassLoader(), new Class<?>[] {IConfigurationServiceProvider.class},
				(proxy, method, args) -> "getStringMapEntry".equals(method.getName())
						? Collections.singletonMap("law", "date desc, title asc") : null);
		return new SortQueryEnhancer() {
			@Override
			public IConfigurationServiceProvider getConfiguration() {
				return conf;
			}

			@Override
			public String getParam(String key) {
				return "sort".equals(key) ? sortParam : null;
			}
		};
	}

	@Test
	public void sortParamSelectsAConfiguredSortOrNone() {
		// With no sort parameter, the first configured clause is chosen. A parameter must match a
		// whole configured clause, so the bare field title selects nothing. An alias with no
		// configuration gives null.
		assertEquals("date desc", sortEnhancer(null).getSortString("law", true));
		assertEquals("title asc", sortEnhancer("title asc").getSortString("law", true));
		assertNull(sortEnhancer("title").getSortString("law", true));
		assertNull(sortEnhancer(null).getSortString("other", true));
		assertEquals(java.util.Arrays.asList("date", "title"), sortEnhancer(null).getAvailableSortsFields("law"));
	}
}
