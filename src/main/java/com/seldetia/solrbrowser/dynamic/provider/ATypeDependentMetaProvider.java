package com.seldetia.solrbrowser.dynamic.provider;

import com.seldetia.solrbrowser.control.Controller;

import java.util.Map;

/**
 * A base class for dynamic meta information providers that only return a
 * meaningful value when the attached meta data matches a desired type.
 */
public abstract class ATypeDependentMetaProvider extends Controller implements IMetaMapDependentValueProvider {

	@Override
	public Object getValue(Map<String, Object[]> metaMap) {
		// Returns the empty string, not null, when the meta data is not of the desired type, so
		// callers can render the result directly.
		Object result = "";
		// The type check runs first and resolveMeta is only called when it passes, so subclasses
		// may assume a matching map.
		boolean desiredType = isTypeForCondition(metaMap);
		if (desiredType) result = resolveMeta(metaMap);
		return result;
	}

	/**
	 * Extensions of this base class have to resolve the value from the given meta data.
	 * 
	 * @param metaMap the meta data
	 * @return the resolved value
	 */
	protected abstract Object resolveMeta(Map<String, Object[]> metaMap);

	/**
	 * Determines whether the given meta data is of the matching type.
	 * 
	 * @param metaMap the meta data
	 * @return true if the meta data is of the matching type
	 */
	protected abstract boolean isTypeForCondition(Map<String, Object[]> metaMap);
}
