/*
 * Declares one method that derives a value from a map of string keys to object arrays.
 */
package com.seldetia.solrbrowser.dynamic.provider;

import java.util.Map;

public interface IMetaMapDependentValueProvider {
	public Object getValue(Map<String, Object[]> metaMap);
}
