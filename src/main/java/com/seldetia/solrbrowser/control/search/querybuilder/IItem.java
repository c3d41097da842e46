package com.seldetia.solrbrowser.control.search.querybuilder;

/**
 * Object for holding field and its content for a nested clause of a query
 * 
 */
public interface IItem {
  /**
   * Set new contextual field name and field value that might be 
   * changed during processing
   * @param fieldName the new field name
   * @param value the new field value 
   */
  void reasignValues(String fieldName, String value);
}
