/*
 * Rewrites date values of the extended search into configured target patterns. formatDateList
 * walks a parameter map, and each key named in the configured field list goes to rangeCheck.
 * rangeCheck picks the year, month or day pattern set by the value's length. The private
 * formatDate formats the first strict match among the source patterns, or returns the input
 * unchanged. Patterns load lazily through init, so setConfiguration must come before any
 * formatting call.
 */
package com.seldetia.solrbrowser.control.search.querybuilder.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.search.querybuilder.IDateFormatter;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * DateFormatter for formatting corresponding dates of a query.
 * 
 */
public class DateFormatter implements IDateFormatter {
  
  private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DateFormatter.class);
  
  /**
   * Configuration keys: each src key names a list of accepted input patterns tried in order, each
   * dest key a single output pattern.
   */
  public static final String DATESRCFORMAT_DAY = "com.seldetia.solrbrowser.control.dateformatter.dateformat.day.src";
  public static final String DATESRCFORMAT_MONTH = "com.seldetia.solrbrowser.control.dateformatter.dateformat.month.src";
  public static final String DATESRCFORMAT_YEAR = "com.seldetia.solrbrowser.control.dateformatter.dateformat.year.src";
  public static final String DATEDESTFORMAT_DAY = "com.seldetia.solrbrowser.control.dateformatter.dateformat.day.dest";
  public static final String DATEDESTFORMAT_MONTH = "com.seldetia.solrbrowser.control.dateformatter.dateformat.month.dest";
  public static final String DATEDESTFORMAT_YEAR = "com.seldetia.solrbrowser.control.dateformatter.dateformat.year.dest";
  

  /**
   * Key of the list of map keys whose values formatDateList rewrites; when the configuration
   * returns null for it, no value is touched.
   */
  public static final String FORMATTERFIELDS = "com.seldetia.solrbrowser.control.dateformatter.fields";

  /**
   * Pattern caches filled by init; they stay null until the first formatting call, which is how
   * the lazy checks detect that nothing is loaded yet.
   */
  private List<String> dateSrcFormatListDay = null;
  private List<String> dateSrcFormatListMonth = null;
  private List<String> dateSrcFormatListYear = null;
  private String dateDestFormatListDay = null;
  private String dateDestFormatListMonth = null;
  private String dateDestFormatListYear = null;
  private IConfigurationServiceProvider configuration;

  
  /**
   * Loads all six patterns at once; an absent or empty source list is replaced by a single
   * default, such as dd/MM/yyyy for days, so the parsing loop always has at least one pattern.
   */
  private void init(){
    dateSrcFormatListDay = getConfiguration().getList(DATESRCFORMAT_DAY);
    if (dateSrcFormatListDay == null || dateSrcFormatListDay.isEmpty()) {
      dateSrcFormatListDay = new ArrayList<String>();
      dateSrcFormatListDay.add("dd/MM/yyyy");
    }
    dateSrcFormatListMonth = getConfiguration().getList(DATESRCFORMAT_MONTH);
    if (dateSrcFormatListMonth == null || dateSrcFormatListMonth.isEmpty()) {
      dateSrcFormatListMonth = new ArrayList<String>();
      dateSrcFormatListMonth.add("MM/yyyy");
    }
    dateSrcFormatListYear = getConfiguration().getList(DATESRCFORMAT_YEAR);
    if (dateSrcFormatListYear == null || dateSrcFormatListYear.isEmpty()) {
      dateSrcFormatListYear = new ArrayList<String>();
      dateSrcFormatListYear.add("yyyy");
    }
    dateDestFormatListDay = getConfiguration().getString(DATEDESTFORMAT_DAY, "yyyy-MM-dd");
    dateDestFormatListMonth = getConfiguration().getString(DATEDESTFORMAT_MONTH, "yyyy-MM");
    dateDestFormatListYear = getConfiguration().getString(DATEDESTFORMAT_YEAR, "yyyy");
  }

  @Override
  public void formatDateList(Map<String, String> values){
      List<String> formatterFields = configuration.getList(FORMATTERFIELDS);
      if (formatterFields==null) {
        return;
      }

      Iterator<String> iter;
      for (iter = values.keySet().iterator(); iter.hasNext();) {
          String key = iter.next();
          // Only keys already present are overwritten, so the iteration never sees a key added
          // under it.
          if(formatterFields.contains(key)){
            String date = rangeCheck(values.get(key));
            values.put(key, date);
          }
      }
  }
  
  @Override
  public String formatDate(String value){
    if (dateDestFormatListDay == null || dateSrcFormatListDay == null) init();
    return formatDate(value, dateDestFormatListDay, dateSrcFormatListDay);
  }

  private String formatDate(String value, String dateDestFormat, List<String> dateSrcFormatList)
  {
    boolean dateFormatted = false;
    
    // An empty source list or empty destination pattern skips formatting and returns the value as
    // given.
    if(!(dateSrcFormatList.isEmpty()) && !(StringUtils.isEmpty(dateDestFormat)))
    {
        Iterator<String> iter = dateSrcFormatList.iterator();
        String formatedValue = "";
        String triedFormats = "";
        String dateSrcFormat = "";
        while(!dateFormatted && iter.hasNext())
        {
          dateSrcFormat = iter.next();
          triedFormats = triedFormats + dateSrcFormat + " ";
          // Strict parsing rejects out-of-range parts, so 31/02/2020 fails instead of rolling into
          // March.
          SimpleDateFormat srcFormater = new SimpleDateFormat(dateSrcFormat);
          srcFormater.setLenient(false);
          
          // Any exception, such as one from an invalid pattern string, just moves on to the next
          // pattern.
          try {
            ParsePosition pos = new ParsePosition(0);
            // This parse variant returns null on mismatch instead of throwing; only a leading
            // match is needed, as the end index is never checked.
            if(srcFormater.parse(value, pos) != null)
            {
              // The first parse advanced the position, so it is reset before parsing again for the
              // Date that gets formatted.
              pos.setIndex(0);
              Date date = srcFormater.parse(value, pos);
              SimpleDateFormat destFormater = new SimpleDateFormat(dateDestFormat);
              formatedValue = destFormater.format(date);
              dateFormatted = true;
            }
          } catch (Exception e) {}
        }
        if(!dateFormatted){
          LOGGER.error("Could not parse date String " + value + " into format " + triedFormats);
          return value;
        }
        return formatedValue;
    }
    
    return value;
  }
  
  /**
   * Parses one day pattern read from the DATESRCFORMAT_DAY key, passing dd.MM.yyyy as default,
   * with US locale symbols; this parser stays lenient, and a ParseException returns the value
   * unchanged.
   */
  public String formatUSDate(String value){
	  String dateSrcFormat = getConfiguration().getString(DATESRCFORMAT_DAY, "dd.MM.yyyy");
	  String dateDestFormat = getConfiguration().getString(DATEDESTFORMAT_DAY, "yyyy-MM-dd");
	  
	  if(!(StringUtils.isEmpty(dateSrcFormat)) && !(StringUtils.isEmpty(dateDestFormat)))
	    {
	      String formatedValue = "";
	      SimpleDateFormat srcFormater = new SimpleDateFormat(dateSrcFormat, Locale.US);
	      try {
	        Date date = srcFormater.parse(value);
	        
	        SimpleDateFormat destFormater = new SimpleDateFormat(dateDestFormat);
	        formatedValue = destFormater.format(date);
	        return formatedValue;
	      } catch (ParseException e) {
	        LOGGER.error("Could not parse date String " + value + " into format " + srcFormater);
	        return value;
	      }
	    }
      return value;
  }
  
  /**
   * Picks the pattern set by length: with defaults, 2020 (4 chars) uses yyyy, 05/2020 (7) uses
   * MM/yyyy, and 12/05/2020 (10) takes the day path, giving 2020-05-12. A null value throws here.
   */
  private String rangeCheck(String value){
    if (dateDestFormatListYear == null || dateSrcFormatListYear == null ||
          dateDestFormatListMonth == null || dateSrcFormatListMonth == null) init();
    if(value.length()<5){
      return formatDate(value, dateDestFormatListYear, dateSrcFormatListYear);
    }
    else if(value.length()<8){
      return formatDate(value, dateDestFormatListMonth, dateSrcFormatListMonth);
    }
    else{
        return formatDate(value);
    }
  }
  
  /**
   * Sets the configuration
   * @param configuration the configuration to set
   */
  public void setConfiguration(IConfigurationServiceProvider configuration) {
      this.configuration = configuration;
  }

  /**
   * Gets the configuration
   * @return configuration
   */
  public IConfigurationServiceProvider getConfiguration() {
      return configuration;
  }
}
