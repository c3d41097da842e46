/*
 * Generic value holder; ExpiringLazyValue implements it with a cached, expiring value.
 */
package com.seldetia.solrbrowser.util.impl;

public interface IValueHolder<T> {

	T get();
}
