/*
 * Declares a lookup that returns a value for a given propertiesClass string.
 */
package com.seldetia.solrbrowser.dynamic.provider;

public interface IDynamicValueProvider {

	public Object getDynamicValue(String propertiesClass);

}
