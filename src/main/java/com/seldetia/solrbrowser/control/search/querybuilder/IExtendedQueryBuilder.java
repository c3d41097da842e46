package com.seldetia.solrbrowser.control.search.querybuilder;

import java.util.List;

/**
 * Extends the plain builder with field-based queries, exclusion queries and splitting a query into
 * field and query part.
 */
public interface IExtendedQueryBuilder extends IQueryBuilder {
  /**
   * Build the query based on the given field
   * @param field the field name
   * @return the string representation of the quer
   */
  String buildQueryFromField(String field);
  
  /**
   * Build a not in query from the given list of fields
   * @param fieldList the list of fields to get name / value pairs
   * @return the not in string representation of the query
   */
  String buildQueryExcludeFields(List<String> fieldList);
  
  /**
   * Apply the given metafield name and query operation to all elements of the list and build one query
   * @param metafield the name of the metafield
   * @param values the list of query parts
   * @param operation the bool operation 
   * @param normalized if the values are already normalized
   * @param omitField if the field name shall be deleted from the query
   * @return the created query string
   */
  String apply(String metafield, List<String> values, QueryOperation operation, boolean normalized, boolean omitField);
  
  /**
   * Returns the query part of a field query string, without its field name.
   */
  String extractQueryPart(String query);
  
  /**
   * Returns the field name of a field query string.
   */
  String extractField(String query);
}
