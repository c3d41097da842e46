package com.seldetia.solrbrowser.control.search.querybuilder;

import java.util.List;
import java.util.Map;

/**
 * Interface for the query generation based on given parameter
 * 
 */
public interface IQueryBuilder {
  /**
   * Logical operations available for connecting query parts
   * 
   * 
   */
  public enum QueryOperation {
    /**
     * AND query
     */
    And {
      // The overridden text is the upper-case keyword written into the query string, so fromString
      // and query output stay in step.
      @Override
      public String toString() {
        return "AND";
      }
    },
    /**
     * OR query
     */
    Or {
      @Override
      public String toString() {
        return "OR";
      }
    },
    /**
     * TO query
     */
    To {
      @Override
      public String toString() {
        return "TO";
      }
    };

    /**
     * Get QueryOperation of the given string representation
     * @param operation the operation as string
     * @return the QueryOperation
     */
    public static QueryOperation fromString(final String operation) {
      // Null and empty text are rejected before any comparison, so equalsIgnoreCase never sees
      // null.
      if ((operation == null) || operation.isEmpty()) {
        throw new IllegalArgumentException();
      }
      // Matching ignores case, so "and", "And" and "AND" all give And.
      if (operation.equalsIgnoreCase(QueryOperation.And.toString())) {
        return QueryOperation.And;
      } else if (operation.equalsIgnoreCase(QueryOperation.Or.toString())) {
        return QueryOperation.Or;
      } else if (operation.equalsIgnoreCase(QueryOperation.To.toString())) {
        return QueryOperation.To;
      } else {
        // Any other text, such as "NOT", is rejected instead of falling back to a default
        // operation.
        throw new IllegalArgumentException("Operation " + operation
            + " is not supported.");
      }
    }
  }

  /**
   * Generate the query based on the default values.
   * 
   * @return The query generated based on the default values.
   */
  public String buildQuery();

  /**
   * Generate the query designated by the args argument.
   * 
   * @param args
   *          A map with a subset (or 0) of the key-value pairs to build the query from
   * @return The query generated based on the arguments passed.
   */
  public String buildQuery(Map<String, String> args);

  /**
   * Normalize the given field
   * @param field the field to normalize
   * @return the normalized string
   */
  public String normalize(String field);
  
  /**
   * Apply the given metafield name and query operation to all elements of the list and build one query
   * @param metafield the name of the metafield
   * @param values the list of query parts
   * @param operation the bool operation 
   * @return the created query string
   */
  public String apply(String metafield, List<String> values, QueryOperation operation);

  /**
   * Connects all the given parts of the query list with the given operation
   * 
   * @param parts
   *          the list of query string parts
   * @param operation
   *          the query opeartion
   * @return the connected query
   */
  String connect(List<String> parts, QueryOperation operation);
}
