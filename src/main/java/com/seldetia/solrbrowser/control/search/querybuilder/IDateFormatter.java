package com.seldetia.solrbrowser.control.search.querybuilder;

import java.util.Map;

/**
 * Interface for formatting date values of the extended search
 * 
 */
public interface IDateFormatter {
  
  /**
   * Format all fields with a date type
   * @param values the map of field name and field value
   */
  public void formatDateList(Map<String, String> values); 
  
  /**
   * Format given date
   * @param value the date to format
   * @return the formated date
   */
  public String formatDate(String value); 
}
