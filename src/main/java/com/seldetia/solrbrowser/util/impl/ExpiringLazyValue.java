/*
 * Caches a value from a supplier and discards the cache once its time-to-live has passed, so the
 * next get starts a new lazy computation.
 */
package com.seldetia.solrbrowser.util.impl;

import java.time.Duration;
import java.time.Instant;
import java.util.function.Supplier;

public class ExpiringLazyValue<T> implements IValueHolder<T>{

	private LazyValue<T> value;
	private Supplier<T> computation;
	private Instant lastExpiration;
	private Duration timeToLive;
	
	
	public ExpiringLazyValue(Supplier<T> computation, Duration timeToLive) {
		
		this.timeToLive = timeToLive;
		this.computation = computation;		
	}
	
	public T get() {
		
		// The first call finds lastExpiration null; the clock restarts when the holder is
		// replaced, not when the value is computed.
		if (isExpired()) {
			
			value = new LazyValue<>(computation);
			lastExpiration = Instant.now();
		}
		
		return value.computeIfAbsent();
	}
	
	private boolean isExpired() {
		
		return (lastExpiration == null) || ( Duration.between(lastExpiration, Instant.now()).compareTo(timeToLive) > 0);
	}
}
