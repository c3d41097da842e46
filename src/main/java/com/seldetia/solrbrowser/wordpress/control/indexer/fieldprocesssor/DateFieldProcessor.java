/*
 * Enriches date fields during indexing: when the WordPress field name is in the configured date
 * list, the value is parsed with a per-field input pattern and reformatted with a per-field output
 * pattern. That result replaces the field value. Month-name and year fields, a raw "_string" copy
 * and a German long-form "_formatted" copy are also written into the same document as side
 * effects. The configuration provider must be set before the first call, since the date list is
 * loaded lazily.
 */
package com.seldetia.solrbrowser.wordpress.control.indexer.fieldprocesssor;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.solr.common.SolrInputDocument;

public class DateFieldProcessor implements IFieldProcessor {

	/**
	 * DateTimeFormatter instances are immutable and thread-safe, so these static instances can be
	 * shared across all calls; German locale makes month names German.
	 */
	private static DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("dd. MMMM yyyy", Locale.GERMAN);
	private static DateTimeFormatter MONTH_FORMATTER = DateTimeFormatter.ofPattern("MMMM", Locale.GERMAN);
	private static DateTimeFormatter YEAR_FORMATTER = DateTimeFormatter.ofPattern("yyyy", Locale.GERMAN);
	/**
	 * Stays null until the first process call loads it; it is never reloaded afterwards.
	 */
	private List<String> dateFields = null;
	
	private IConfigurationServiceProvider config = null;

	@Override
	public Object process(SolrInputDocument document, String wordpressName, String fieldname, Object value) {
		if (dateFields == null) {
			initDateFields();
		}
		// The match is on the WordPress name, not the Solr name; values of other fields are
		// returned untouched.
		if (dateFields.contains(wordpressName)) {
			Object solrValue =  translateDateFieldValue(value, fieldname, document);
			return solrValue;
		} else {
			return value;
		}
	}

	private void initDateFields() {
		dateFields = config.getListEntry("", PropertieEntry.WORDPRESS_DATE_FIELDS);
	}

	private Object translateDateFieldValue(Object value, String solrName, SolrInputDocument document) {
		Object solrValue = null;
		// An empty string returns null at once and writes none of the extra fields.
		if ("".equals(value)) {
			return null;
		}
		Object formatted = value;
		Object unformatted = value;
		// Some dates in wordpress data come as yyyyMMdd without a separator
		Pattern pat = Pattern.compile("([0-9]{4})([0-9]{2})([0-9]{2})");
		Matcher mat = pat.matcher(String.valueOf(value));
		if (mat.matches()) {
			// Turns an eight-digit value in yyyyMMdd form into yyyy-MM-dd, so the configured input
			// pattern must expect the hyphenated form for such values.
			formatted = mat.group(1)+"-"+mat.group(2)+"-"+mat.group(3);
		}
		if (formatted != null && !formatted.toString().isEmpty()) {
			String parsePattern = getConfig().getStringEntry("", PropertieEntry.WORDPRESS_DATE_FIELD_INPUT_PATTERN, solrName);
			// Throws DateTimeParseException if the text does not fit the configured input pattern;
			// nothing is caught here.
			TemporalAccessor dateValue = DateTimeFormatter.ofPattern(parsePattern).parse(formatted.toString());
			String formatPattern = getConfig().getStringEntry("", PropertieEntry.WORDPRESS_DATE_FIELD_OUTPUT_PATTERN, solrName);
			solrValue = DateTimeFormatter.ofPattern(formatPattern).format(dateValue);
			formatted = FORMATTER.format(dateValue);
			String monthField = getConfig().getStringEntry("", PropertieEntry.WORDPRESS_DATE_FIELD_MONTH_NAME, solrName);
			document.setField(monthField, MONTH_FORMATTER.format(dateValue));
			String yearField = getConfig().getStringEntry("", PropertieEntry.WORDPRESS_DATE_FIELD_YEAR_NAME, solrName);
			document.setField(yearField, YEAR_FORMATTER.format(dateValue));
		}
		// The raw input is always kept here; "_formatted" holds the German long form only when
		// parsing ran, otherwise the original value.
		document.setField(solrName+"_string", unformatted);
		document.setField(solrName+"_formatted" , formatted);
		return solrValue;
	}

	public IConfigurationServiceProvider getConfig() {
		return config;
	}

	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}
}
