package com.seldetia.solrbrowser.util.impl;

import java.util.NoSuchElementException;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * A LazyValue whose computation waits until the condition holds: before that get() throws
 * NoSuchElementException, as LazyValue does without a computation, and nothing is cached, so a later
 * get() tries again (DataAccessFactory reads that exception as "no provider here, e.g. outside the
 * JSF thread").
 */
public class DeferredValue<T> extends LazyValue<T> {

	private final BooleanSupplier condition;

	public DeferredValue(Supplier<T> computation, BooleanSupplier condition) {
		super(computation);
		this.condition = condition;
	}

	@Override
	public T get() {
		// Once isPresent is true the condition is not checked again, so later calls return the
		// value even when the condition is false.
		if (!isPresent() && !condition.getAsBoolean()) {
			throw new NoSuchElementException();
		}
		return super.get();
	}
}
