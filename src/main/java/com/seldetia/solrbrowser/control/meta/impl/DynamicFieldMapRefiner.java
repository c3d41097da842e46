/*
 * Adds values derived from a meta map back into that same map: for each configured key, its
 * provider computes a value from the map, which is placed first in that key's value array.
 * Providers read the map being changed, so one provider can see values another added earlier in
 * the same loop.
 */
package com.seldetia.solrbrowser.control.meta.impl;

import com.seldetia.solrbrowser.control.meta.IFieldMapRefiner;
import com.seldetia.solrbrowser.dynamic.provider.IMetaMapDependentValueProvider;
import com.seldetia.solrbrowser.util.impl.SHIProgrammingUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * checks if it is possible to dynamically gets a fields value from the meta information
 *
 */
public class DynamicFieldMapRefiner implements IFieldMapRefiner {

	private Map<String,IMetaMapDependentValueProvider> dynamicValueProviders = new ConcurrentHashMap<String,IMetaMapDependentValueProvider>();
	
	@Override
	public void enhance(Map<String, Object[]> metaMap) {
		if(metaMap == null) {
			return;
		}
		
		for(Map.Entry<String,IMetaMapDependentValueProvider> entry : dynamicValueProviders.entrySet()) {
			IMetaMapDependentValueProvider valueProvider = entry.getValue();
			Object dynamicValue = null;
			
			// A null provider, or a value the null-or-empty check rejects, leaves that key as it
			// was.
			if(valueProvider != null && !SHIProgrammingUtil.checkForNullOrEmpty(true, dynamicValue = valueProvider.getValue(metaMap))) {
				Object[] values = metaMap.get(entry.getKey());
				if(values == null || values.length == 0) {
					values = new Object[]{dynamicValue};
				} else {
					// Example: existing ["a","b"] with dynamic value "x" becomes ["x","a","b"].
					values = ArrayUtils.insert(0, values, dynamicValue);
				}
				// ArrayUtils.insert returns a new array, so the result must be put back under the
				// key.
				metaMap.put(entry.getKey(), values);
			}
		}
		
	}

	/**
	 * @param dynamicValueProviders the dynamicValueProviders to set
	 */
	public void setDynamicValueProviders(Map<String, IMetaMapDependentValueProvider> dynamicValueProviders) {
		this.dynamicValueProviders = dynamicValueProviders;
	}

}
