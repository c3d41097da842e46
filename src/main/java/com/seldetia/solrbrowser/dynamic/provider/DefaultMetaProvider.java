/*
 * Returns the first value stored under the configured fieldName in the meta map, or an empty
 * string when the map is null or has no such key.
 */
package com.seldetia.solrbrowser.dynamic.provider;

import java.util.Map;

public class DefaultMetaProvider implements IMetaMapDependentValueProvider {
	private String fieldName;

	@Override public Object getValue(Map<String, Object[]> metaMap) {
		if (metaMap == null) return "";
		return metaMap.getOrDefault(fieldName, new String[]{""})[0];
	}

	public String getFieldName() { return fieldName; }
	public void setFieldName(String fieldName) { this.fieldName = fieldName; }
}
