/*
 * Stores application state in a concurrent map, with the real path kept under SHI_REAL_PATH_KEY.
 */
package com.seldetia.solrbrowser.util.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SHIApplicationStateImpl extends SHIApplicationState {
	private Map<String, Object> cache = new ConcurrentHashMap<>();
	
	@Override
	public String getRealPath() {
		return (String) cache.get(SHIApplicationConstants.SHI_REAL_PATH_KEY);
	}
	
	@Override
	public void setRealPath(String realPath) {
		// ConcurrentHashMap rejects null values, so a null realPath throws NullPointerException.
		cache.put(SHIApplicationConstants.SHI_REAL_PATH_KEY, realPath);
	}
}
