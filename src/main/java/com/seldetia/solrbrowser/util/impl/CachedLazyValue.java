/*
 * Caches a lazily computed value in a shared map that SHICacheManager returns for the configurable
 * and the function key, stored under the value key. get fetches that map on every call, and
 * computeIfAbsent runs the inherited computation only when the key is missing.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurable;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;

import java.util.Map;
import java.util.function.Supplier;

public class CachedLazyValue<T> extends LazyValue<T> {

	private String functionKey;
	private String valueKey;
	private IConfigurable cacheable;

	public CachedLazyValue(Supplier<T> computation, String functionKey, String valueKey, IConfigurable cacheable) {
		super(computation);
		this.functionKey = functionKey;
		this.valueKey = valueKey;
		this.cacheable = cacheable;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T get() {
		Map<String, T> cache = SHICacheManager.getCache(cacheable, functionKey);
		return cache.computeIfAbsent(valueKey, k -> super.get());
	}
}
