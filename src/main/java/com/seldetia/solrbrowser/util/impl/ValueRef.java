package com.seldetia.solrbrowser.util.impl;

/**
 * A mutable holder, so a method can hand a changed value back through its parameter.
 */
public class ValueRef<T> {

	private T value;

	/**
	 * The initial value may be null; nothing here checks it.
	 */
	public ValueRef(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
