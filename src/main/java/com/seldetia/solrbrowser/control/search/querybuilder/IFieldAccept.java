package com.seldetia.solrbrowser.control.search.querybuilder;

/**
 * Accept interface to be used in filtering out fields that should be omitted from the query creation 
 * 
 */
public interface IFieldAccept {
  /**
   * If the element should be accepted
   * @param fieldName the field name to check
   * @return true if given field is accepted
   */
  boolean accept(final String fieldName);
}
