/*
 * Callback that supplies a boolean value whenever it is asked.
 */
package com.seldetia.solrbrowser.util.impl;

public interface IBooleanValueResolver 
{
	public abstract boolean getValue();
}
