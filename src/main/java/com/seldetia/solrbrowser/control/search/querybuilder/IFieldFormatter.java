package com.seldetia.solrbrowser.control.search.querybuilder;

/**
 * Interface for field formatters that format a given field and its value during query processing
 * 
 */
public interface IFieldFormatter {

  /**
   * Format given field with its value
   * @param fieldName The name of the metafield of the Value
   * @param fieldValue The field value of the metafield
   * @return the formatter result
   */
  public IFieldFormatterResult format(String fieldName, String fieldValue); 

  /**
   * Result interface for field formatters
   * 
   */
  interface IFieldFormatterResult {
    /**
     * If field should be omitted for query processing
     * @return true to omit
     */
    public boolean omitField();
    /**
     * If field is already normalized
     * @return true if normalized
     */
    public boolean normalized();
    /**
     * Get final field representation of the query
     * @return final query
     */
    public String getFormatted();
  }
}
