/*
 * Builds a Solr filter for configured date fields that matches documents whose validity period,
 * stored in from and to fields, overlaps an entered date. getQuery rewrites the input into a
 * year-first, dot-separated form and expands anything that is not a full ISO instant into a
 * year-end interval. It then writes range clauses over the from and to fields. It reads separators
 * and field-name configuration that only the ExtendedQueryBuilder constructor sets.
 */
package com.seldetia.solrbrowser.control.search.querybuilder.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.search.querybuilder.ARangeQueryBuilder;
import com.seldetia.solrbrowser.control.search.querybuilder.model.FieldItem;

import java.text.ParsePosition;
import java.time.LocalDate;
import java.time.Month;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class ValidDateRangeQueryBuilderImpl extends ARangeQueryBuilder {
	/**
	 * Each separator string is replaced by a dot before the date is split. The list is null unless
	 * the ExtendedQueryBuilder constructor ran.
	 */
	private List<String> separator = null;
	private List<String> dateFields = new ArrayList<String>();
	private IConfigurationServiceProvider config;
	private String propertyPrefix;

	public ValidDateRangeQueryBuilderImpl(ExtendedQueryBuilder extendedQueryBuilder, String propertyPrefix) {
		this(extendedQueryBuilder.getConf().getListEntry(propertyPrefix, PropertieEntry.SEARCH_EXTENDED_DATEINRANGE_FIELD),
			extendedQueryBuilder.getConf().getStringEntry(propertyPrefix, PropertieEntry.SEARCH_EXTENDED_VALIDFROM_FIELD),
			extendedQueryBuilder.getConf().getStringEntry(propertyPrefix, PropertieEntry.SEARCH_EXTENDED_VALIDTO_FIELD));
		config = extendedQueryBuilder.getConf();
		this.propertyPrefix = propertyPrefix;
		separator = extendedQueryBuilder.getConf().getListEntry(propertyPrefix, PropertieEntry.SEARCH_EXTENDED_DATE_SEPARATOR);
	}
	
	public ValidDateRangeQueryBuilderImpl(List<String> fieldNames, String fromFieldName, String toFieldName) {
		super("", fromFieldName, toFieldName);
		dateFields = fieldNames;
	}
	
	@Override
	public boolean isField(String fieldName) {
	    for (String field : dateFields) {
	    	if (field.contentEquals(fieldName)) {
	    		return true;
	    	}
	    }

	    return false;
	}

	@Override
	public String getQuery(FieldItem item) {
		String datevalue = item.getValue();
		String datefrom = "";
		String dateto = "";

		// A value ending in Z is used unchanged as both bounds; it parses as ISO_INSTANT and so
		// skips the expansion below.
		if (datevalue.endsWith("Z")) {
			datefrom = datevalue;
		} else {
			for (String sepa : getSeparator()) {
				datevalue = datevalue.replace(sepa, ".");
			}
			String dateArray[] = datevalue.split("\\.");
			// Reversing puts the year first for day.month.year input, so 01.02.2024 becomes 2024,
			// 02, 01 and is joined as 2024.02.01.
			ArrayUtils.reverse(dateArray);
			if (dateArray.length == 2 && dateArray[0].length() == 2) {
				// 2024-02 => 2024.02
				datefrom = dateArray[1] + "." + dateArray[0];
			} else if (dateArray.length == 3 && dateArray[0].length() == 2) {
				// A two-digit first element after reversal is taken as a year of this century,
				// e.g. "1.2.24" gives "2024.2.1".
				datefrom = "20" + dateArray[0] + "." + dateArray[1]	+ "." + dateArray[2];
			} else {
				datefrom = String.join(".", dateArray);
			}
		}
		dateto = datefrom;
		ParsePosition pos = new ParsePosition(0);
		java.time.format.DateTimeFormatter.ISO_INSTANT.parseUnresolved(dateto, pos);

		// A value failing ISO_INSTANT after its first character is expanded. A bare year parses
		// fully as yyyy and starts on 1 January. Otherwise the first two parts give year and month
		// with day 1, so 2024.02.01 starts on 2024-02-01.
		if (pos.getErrorIndex() > 0) {
			pos = new ParsePosition(0);
			java.time.format.DateTimeFormatter.ofPattern("yyyy").parseUnresolved(dateto, pos);

			LocalDate startDate;
			if (pos.getErrorIndex() < 0 && pos.getIndex() == dateto.length()) {
				startDate = LocalDate.of(Integer.parseInt(datefrom),
						Month.JANUARY, 1);
			} else {
				String parts[] = datefrom.split("\\.");
				startDate = LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), 1);
			}
			// DAY_OF_YEAR's maximum is 365 or 366, so the end is 31 December of the start year
			// whatever the month; 2024.02 spans 2024-02-01 to 2024-12-31.
			long lastDay = startDate.range(ChronoField.DAY_OF_YEAR).getMaximum();
			LocalDate endDate = startDate.with(ChronoField.DAY_OF_YEAR,	lastDay);

			// Both bounds are local midnights in the JVM default zone printed as UTC instants. The
			// upper bound is the day after the end, so in UTC the input 2024 gives
			// 2024-01-01T00:00:00Z to 2025-01-01T00:00:00Z.
			datefrom = java.time.format.DateTimeFormatter.ISO_INSTANT.format(startDate.atStartOfDay(ZoneId.systemDefault()));
			dateto = java.time.format.DateTimeFormatter.ISO_INSTANT.format(endDate.plusDays(1).atStartOfDay(ZoneId.systemDefault()));
		}

		String rangeField = item.getField();

		String fromField = getFromFieldName(rangeField);
		String toField = getToFieldName(rangeField);
		String fq = "";
		// With distinct fields, a document matches when its period overlaps the interval, when it
		// starts by the lower bound and has no end, or when it has no start and ends at or after
		// the upper bound. A shared field uses only the overlap clause.
		if (!fromField.contentEquals(toField)) {
			fq += "("+fromField+":[" + "* TO " + dateto + "]" + " AND " + toField + ":[" + datefrom + " TO *])";
			fq += " OR (" + fromField + ":[" + "* TO " + datefrom + "]" + " AND " + "-" + toField + ":*" + ")";
			fq += " OR (-"+fromField+":*" + " AND " + toField + ":[" + dateto + " TO *])";
		} else {

			fq += "("+toField+":[" + "* TO " + dateto + "]" + " AND " + fromField + ":[" + datefrom + " TO *])";
		}
		return fq;
	}

	private String getToFieldName(String field) {
		return config.getStringEntry(propertyPrefix, PropertieEntry.SEARCH_EXTENDED_VALIDTO_FIELD, field);
	}

	private String getFromFieldName(String field) {
		return config.getStringEntry(propertyPrefix, PropertieEntry.SEARCH_EXTENDED_VALIDFROM_FIELD, field);
	}

	private List<String> getSeparator() {
		return separator;
	}

}
