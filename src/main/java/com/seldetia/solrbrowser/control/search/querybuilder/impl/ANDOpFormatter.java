/*
 * Turns a field value into an AND-joined clause, marked neither normalized nor to be omitted.
 */
package com.seldetia.solrbrowser.control.search.querybuilder.impl;

import com.seldetia.solrbrowser.control.search.querybuilder.IFieldFormatter;

/**
 * Formatter for the AND operator
 * 
 */
public class ANDOpFormatter implements IFieldFormatter {

  @Override
  public IFieldFormatterResult format(String fieldName, String fieldValue) {
    FieldFormaterResult result = new FieldFormaterResult();
    result.setNormalized(false);
    result.setOmit(false);
    // Each space becomes an operator, so "red blue" gives "red AND blue".
    String newValue = fieldValue.replace(" ", " AND ");
    result.setValue(newValue);
    return result;
  }
}
