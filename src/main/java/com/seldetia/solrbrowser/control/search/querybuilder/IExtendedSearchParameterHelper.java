package com.seldetia.solrbrowser.control.search.querybuilder;

/**
 * Interface for extended search helper methods
 * 
 */
public interface IExtendedSearchParameterHelper {
  /** Prefix of the extended search parameters, e.g. "ext__title" */
  String EXTENDEDPREFIX = "ext__";

  /**
   * Check if the given parameter is a field argument
   * @param parameter the parameter to check
   * @return true if the parameter is a field argument, false otherwise
   */
  boolean isExtendedParameter(String parameter);
  
  /**
   * Extract the field name of the given parameter string
   * @param parameter the parameter to check
   * @return the extracted field name
   */
  String extractFieldName(String parameter);
  
  /**
   * Find the name of the parameter group
   * @param parameter the parameter to check
   * @return the name of the group that contains the given parameter
   */
  String findGroup(String parameter);
}
