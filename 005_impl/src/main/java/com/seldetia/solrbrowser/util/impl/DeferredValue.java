package com.seldetia.solrbrowser.util.impl;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * A LazyValue whose computation waits until the condition holds: before that get() returns null
 * and nothing is cached, so a later get() tries again.
 */
public class DeferredValue<T> extends LazyValue<T> {

	private final BooleanSupplier condition;

	public DeferredValue(Supplier<T> computation, BooleanSupplier condition) {
		super(computation);
		this.condition = condition;
	}

	@Override
	public T get() {
		if (!isPresent() && !condition.getAsBoolean()) {
			return null;
		}
		return super.get();
	}
}
