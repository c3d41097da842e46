package com.seldetia.solrbrowser.control.search.querybuilder.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.search.querybuilder.IItem;
import com.seldetia.solrbrowser.control.search.querybuilder.model.FieldItem;

import java.text.ParsePosition;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.List;
import java.util.Locale;

/**
 * Range search query Builder for Lucene/Solr Query Syntax
 * 
 */
public class AdvancedDateRangeQueryBuilder {
  private static final ISHILogger LOGGER = ShiLoggerFactory
      .getLogger(AdvancedDateRangeQueryBuilder.class);
  IConfigurationServiceProvider conf; 
  String propertyPrefix = "";
  
  /**
   * Creates new QueryBuilder as Bean
   */
  public AdvancedDateRangeQueryBuilder() {
    
  }
  
  /**
   * Creates new QueryBuilder with configuration
   * @param conf the configuration provider
   * @param propertyPrefix prefix for properties to read
   */
  public AdvancedDateRangeQueryBuilder(IConfigurationServiceProvider conf, String propertyPrefix) {
    // Without a provider the builder is left unconfigured and only logs, so a later getQuery call
    // fails on conf.
    if (conf != null) {
      this.conf = conf;
      this.propertyPrefix = propertyPrefix;
    } else {
      LOGGER.error("no ConfigurationServiceProvider for" + this.getClass().toString());
    }
  }
  
  private String trimExtendedSearchPrefix(String param) {
    int length = param.length();
    if (param.startsWith("ext__")) {
      // The result of subSequence is discarded, so the returned value still has its "ext__"
      // prefix.
      param.subSequence(5, length);
    }
    return param;
  }
  
  /**
   * Get a search queryString based on a date range
   * 
   * @param dateFrom the start date for the range
   * @param dateTo the end date for range
   * @return query string 
   */
  public String getQuery(String dateFrom, String dateTo) {
    // The range is written against the configured metafield; without it no query is built and null
    // is returned.
    String metafield = conf.getStringEntry(propertyPrefix,
        PropertieEntry.SEARCH_EXTENDED_RANGE_METAFIELD);
    String strRet = null;
    if (metafield != null && !metafield.isEmpty()) {
      
      if (dateFrom != null && dateTo != null) {
        String valueFrom = dateFrom;
        String valueTo = dateTo;
        
        // A "*" bound stays as is, leaving that side of the range open.
        if (valueFrom != null && !valueFrom.contentEquals("*")) {
          valueFrom = parseDate(valueFrom);
        }
        
        if (valueTo != null && !valueTo.contentEquals("*")) {
          valueTo = parseDate(valueTo);
        }
        
        // A bound that could not be parsed comes back null and makes the whole query null.
        if (valueFrom != null && valueTo != null && !valueFrom.isEmpty() && !valueTo.isEmpty()) {
          // The range is split into two half-open ranges joined by AND, e.g. "(f:[
          // 2020-01-01T00:00:00Z TO * ] AND f:[ * TO 2020-12-31T00:00:00Z ])".
          strRet =  "(" + metafield + ":[ " + valueFrom + " TO * ] AND " 
                        + metafield + ":[ * TO " + valueTo + " ])";
        }
      }
    } else {
      LOGGER.error("No ConfigurationServiceProvider in " + this.getClass().toString());
    }
    return strRet;
  }

  /**
   * Picks the start and end values from the field items whose names match the configured date
   * fields; a bound with no matching item stays "*".
   */
  private String buildQuery (List<IItem> items) {
    String dateTo = conf.getStringEntry(propertyPrefix,
        PropertieEntry.SEARCH_EXTENDED_DATE_TO_FIELD);
    String dateFrom = conf.getStringEntry(propertyPrefix,
        PropertieEntry.SEARCH_EXTENDED_DATE_FROM_FIELD);
    String metafield = conf.getStringEntry(propertyPrefix,
        PropertieEntry.SEARCH_EXTENDED_RANGE_METAFIELD);
    String start = "*";
    String end = "*";
    String strRet = null;
    for (IItem item : items) {
      if (item instanceof FieldItem) {
        FieldItem fieldItem = (FieldItem)item;
        String field = fieldItem.getField();
        // A field item without a field name makes contentEquals throw here.
        if (field.contentEquals(dateTo)) {
          end = fieldItem.getValue();
        } else if (field.contentEquals(dateFrom)) {
          start = fieldItem.getValue();
        }
      }
    }
    // A matching item whose value is null or empty makes the result null rather than an open
    // range.
    if (metafield != null && start != null && end != null
        && !metafield.isEmpty() && !start.isEmpty() && !end.isEmpty()) {
      strRet = createRangeSearchString(metafield, start, end); 
    }
    return strRet;
  }
  
  /**
   * Empty or null bounds become "*", giving e.g. "f:([* TO 2020-12-31])"; an empty metafield gives
   * "".
   */
  private String createRangeSearchString(String metafield, String start, String end) {
    String ret = "";
    if (metafield != null && !metafield.isEmpty()) {
      
      if (start == null || start.isEmpty()) {
        start = "*";
      }
      if (end == null || end.isEmpty()) {
        end = "*";
      }
      ret += metafield + ":(["
          + start + " TO " + end + "]" + ")";
    }
    return ret;
  }
  
  /**
   * Convert-date. Method that takes the non formated date and converts it to the preseted Solr date format.
   * 
   * @param nonFormattedDateString
   *          the date in non formated string
   * @return the date formatet in the data-format needed for the Solr data model
   */
  public String parseDate(String nonFormattedDateString) {
    String strRet = null;

    // The parse position records where parsing stopped and whether it failed.
    ParsePosition pos = new ParsePosition(0);

    // parseUnresolved only extracts the fields and does not check them, so the LocalDate.of call
    // below does the checking.
    TemporalAccessor parsedDate = DateTimeFormatter
        .ofPattern("dd.MM.yyyy", Locale.getDefault()).parseUnresolved(nonFormattedDateString,
            pos);
    
    // An error at index 0 is not logged, because the check is strictly greater than 0.
    if (pos.getErrorIndex() > 0) {
      LOGGER.error("could not parse date in " + this.getClass().toString());
    }
    if (parsedDate != null) {
      // An invalid day such as 31.02.2020 or a failed parse that returns null leaves the result
      // null.
      try {
        LocalDate date = LocalDate.of(parsedDate.get(ChronoField.YEAR_OF_ERA),
            parsedDate.get(ChronoField.MONTH_OF_YEAR),
            parsedDate.get(ChronoField.DAY_OF_MONTH));

        // Midnight UTC gives ISO_INSTANT output, e.g. "05.03.2021" becomes "2021-03-05T00:00:00Z".
        TemporalAccessor startOfDay = date.atStartOfDay(ZoneId.of("UTC"));

        strRet = DateTimeFormatter.ISO_INSTANT.format(startOfDay);
      } catch (DateTimeException e) {
        LOGGER.error("could not parse date in " + this.getClass().toString());
      }
    }

    return strRet;
  }
}
