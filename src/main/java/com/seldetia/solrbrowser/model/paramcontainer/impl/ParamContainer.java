/*
 * Keeps parameters as entries mapping a name to an array of values, in one per-instance map shared
 * by the methods of three interfaces. setParams merges into the existing entries instead of
 * replacing them, so a full replacement needs clearParams first. getParam joins a name's values
 * into a single "|"-separated string.
 */
package com.seldetia.solrbrowser.model.paramcontainer.impl;

import com.seldetia.solrbrowser.model.IParamWrite;
import com.seldetia.solrbrowser.model.paramcontainer.IParamContainer;
import com.seldetia.solrbrowser.model.paramcontainer.ISavedParam;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ParamContainer implements IParamContainer,ISavedParam, IParamWrite{
	
	/**
	 * This instance field hides the interface constants of the same name, so every method here
	 * works on this object's own map.
	 */
	protected Map<String, String[]> params = new HashMap<String, String[]>();
	
	@Override
	public void setParams(Map<String, String[]> params) {
		// Keys missing from the argument are kept; keys present in it overwrite the stored arrays.
		this.params.putAll(params);		
	}
	
	@Override
	public void setSingleParam(String name, String[] value) {
		params.put(name, value);
	}

	@Override
	public Map<String, String[]> getParams() {
		// Returns the live internal map, so changes made by the caller show up in this container.
		return (HashMap<String, String[]>) params;
	}

	@Override
	public void clearParams() { 
		params.clear();
	}

	@Override
	public void setParam(String name, String[] value) {
		params.put(name, value);
	}

	@Override
	public Set<String> getKeyset() {
		// The key set is backed by the map, so removing a key from it removes that parameter.
		return params.keySet();
	}

	@Override
	public void setParameter(String key, String value) {
	}

	@Override
	public HashMap<String, String> getHashMap() {
		return null;
	}

	@Override
	public void deleteAll() {
	}

	@Override
	public String getParam(String parameterName) {
		String[] values = this.params.get(parameterName);
		if (values == null) return null;
			
		// Example: {"a","b","c"} gives "a|b|c". A blank result so far is replaced rather than
		// joined, so {"", "b"} gives "b", and an empty array gives "".
		String returnValue = "";
		for(String value : values) {
			if(StringUtils.isBlank(returnValue)) {
				returnValue = value;
			} else {
				returnValue += "|" + value;
			}	
		}
		return returnValue;
	}

	@Override
	public void removeParam(String parameterName) {
	}
	
}
