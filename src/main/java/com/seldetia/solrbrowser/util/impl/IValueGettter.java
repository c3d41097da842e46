/*
 * Generic callback that supplies a value of type T on request.
 */
package com.seldetia.solrbrowser.util.impl;

public interface IValueGettter<T> {

	T getValue();
}
