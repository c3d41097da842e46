/*
 * Contract for a store of named parameters, each name mapped to an array of values.
 * setParamsSingleValue wraps each single value in a one-element array and passes the new map to
 * setParams.
 */
package com.seldetia.solrbrowser.model.paramcontainer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public interface IParamContainer {
	/**
	 * Interface fields are implicitly public static final, so this is one shared map for all
	 * implementers, not per-object state.
	 */
	Map<String, String[]> params = new HashMap<String, String[]>();

	void setParams(Map<String, String[]> params);
	
	void setSingleParam(String name, String[] value);
	
	Map<String, String[]> getParams();

	void clearParams();

	Set<String> getKeyset();
	
	default void setParamsSingleValue(Map<String, String> params) {
		// Collectors.toMap throws NullPointerException if any input value is null.
		Map<String, String[]> replacementParams = params.entrySet()
				.stream()
				.collect(Collectors.toMap(Map.Entry::getKey,
						entry -> new String[] { entry.getValue() }));
		this.setParams(replacementParams);
	}

}
