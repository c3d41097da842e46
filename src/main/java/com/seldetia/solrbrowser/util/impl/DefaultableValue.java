package com.seldetia.solrbrowser.util.impl;

/**
 * Holds a value that falls back to a default when it is null.
 */
public class DefaultableValue<T> implements IValueHolder<T> {

	private final T value;
	private final T defaultValue;

	public DefaultableValue(T value, T defaultValue) {
		this.value = value;
		this.defaultValue = defaultValue;
	}

	@Override
	public T get() {
		// The default is returned whenever value is null, so if both are null the result is null.
		return value != null ? value : defaultValue;
	}
}
