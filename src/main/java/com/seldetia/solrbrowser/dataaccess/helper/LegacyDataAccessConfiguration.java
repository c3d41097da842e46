/*
 * Immutable pairing of a class name with a data access type.
 */
package com.seldetia.solrbrowser.dataaccess.helper;

public record LegacyDataAccessConfiguration (String className, DataAccessTypes type) {}
