/*
 * Callback that supplies an int value whenever it is asked.
 */
package com.seldetia.solrbrowser.util.impl;

public interface IIntValueResolver 
{
	public abstract int getValue();
}
