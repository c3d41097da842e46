/*
 * Checks the query strings built by the page-range and valid-date range builders. Both builders
 * wrap an ExtendedQueryBuilder whose configuration is a proxy that returns each entry's default,
 * so field names such as "seite" and "valid_range" come from those defaults. Expected bounds are
 * computed with instant(), which takes midnight in the system default zone and renders it as a UTC
 * instant, so the tests follow the host's zone.
 */
package com.seldetia.solrbrowser.control.search.querybuilder.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.configuration.util.entry.ConfigEntry;
import com.seldetia.solrbrowser.control.search.querybuilder.model.FieldItem;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class RangeQueryBuilderTest {

	/** Configuration answering every typed lookup with the entry's default value. */
	private static final IConfigurationServiceProvider DEFAULTS = (IConfigurationServiceProvider) Proxy.newProxyInstance(
			RangeQueryBuilderTest.class.getClassLoader(), new Class<?>[] {IConfigurationServiceProvider.class},
			(proxy, method, args) -> ((ConfigEntry<?>) args[1]).getDefaultValue());

	/**
	 * Overriding getConf lets the builders run with no configuration service wired in.
	 */
	private static ExtendedQueryBuilder builderWithDefaults() {
		return new ExtendedQueryBuilder() {
			@Override
			protected IConfigurationServiceProvider getConf() {
				return DEFAULTS;
			}
		};
	}

	private static String instant(LocalDate date) {
		// In a zone one hour ahead of UTC, 2024-01-01 gives "2023-12-31T23:00:00Z".
		return DateTimeFormatter.ISO_INSTANT.format(date.atStartOfDay(ZoneId.systemDefault()));
	}

	@Test
	public void pageRangeMatchesDocumentsWhosePagesContainTheValue() {
		PageRangeQueryBuilderImpl builder = new PageRangeQueryBuilderImpl(builderWithDefaults(), "test");

		assertTrue(builder.isField("seite"));
		assertFalse(builder.isField("seite_start"));
		// Value 12 matches documents whose page span contains it, meaning start at most 12 and end
		// at least 12. Only "seite" is a query field, not its stored start field.
		assertEquals("(seite_start:[* TO 12] AND seite_end:[12 TO *])", builder.getQuery(new FieldItem("seite", "12")));
	}

	@Test
	public void validDateYearOverlapsValidityOfDocuments() {
		ValidDateRangeQueryBuilderImpl builder = new ValidDateRangeQueryBuilderImpl(builderWithDefaults(), "test");
		assertTrue(builder.isField("valid_range"));
		assertFalse(builder.isField("validfrom"));

		String from = instant(LocalDate.of(2024, 1, 1));
		String to = instant(LocalDate.of(2025, 1, 1));
		// The year 2024 becomes the span [2024-01-01, 2025-01-01]. The three alternatives are a
		// validity overlapping that span, an open end starting before it, and an open start ending
		// after it.
		assertEquals("(validfrom:[* TO " + to + "] AND validto:[" + from + " TO *])"
				+ " OR (validfrom:[* TO " + from + "] AND -validto:*)"
				+ " OR (-validfrom:* AND validto:[" + to + " TO *])",
				builder.getQuery(new FieldItem("valid_range", "2024")));
	}

	@Test
	public void validDateYearMonthAndTwoDigitYearGiveTheMonthToTheYearEnd() {
		ValidDateRangeQueryBuilderImpl builder = new ValidDateRangeQueryBuilderImpl(builderWithDefaults(), "test");
		String from = instant(LocalDate.of(2024, 2, 1));
		String to = instant(LocalDate.of(2025, 1, 1));
		String expected = "(validfrom:[* TO " + to + "] AND validto:[" + from + " TO *])"
				+ " OR (validfrom:[* TO " + from + "] AND -validto:*)"
				+ " OR (-validfrom:* AND validto:[" + to + " TO *])";

		// "2024-02" and the two-digit "1.2.24" both start on 2024-02-01, and both run to the start
		// of the next year.
		assertEquals(expected, builder.getQuery(new FieldItem("valid_range", "2024-02")));
		assertEquals(expected, builder.getQuery(new FieldItem("valid_range", "1.2.24")));
	}

	@Test
	public void validDateInstantIsUsedAsGiven() {
		ValidDateRangeQueryBuilderImpl builder = new ValidDateRangeQueryBuilderImpl(builderWithDefaults(), "test");
		String day = "2024-02-21T00:00:00Z";

		// A full instant is used unchanged as both bounds.
		assertEquals("(validfrom:[* TO " + day + "] AND validto:[" + day + " TO *])"
				+ " OR (validfrom:[* TO " + day + "] AND -validto:*)"
				+ " OR (-validfrom:* AND validto:[" + day + " TO *])",
				builder.getQuery(new FieldItem("valid_range", day)));
	}
}
