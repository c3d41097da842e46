package com.seldetia.solrbrowser.control.search.querybuilder;

import com.seldetia.solrbrowser.control.search.querybuilder.model.FieldItem;

/**
 * Interface to generate range query strings for solr
 * 
 *
 */
public interface IRangeQueryBuilder {
  
  /**
   * Get the corresponding field name of the range query builder
   * @return the name of the field this range query builder is applied to
   */
  String getFieldName();
  
  /**
   * Compares the given field name with the required field name
   * @param fieldName the field name to compare
   * @return true if the given field name and the required field name are equal
   */
  default boolean isField(String fieldName) {
    // contentEquals compares the characters exactly and case-sensitively; a field name that is
    // null makes it throw.
    return (getFieldName().contentEquals(fieldName));
  }
  
  /**
   * Create a range query for the given field item
   * @param fieldItem the field item with the values of the given field
   * @return the generated range query
   */
  String getQuery(FieldItem fieldItem); 
}
