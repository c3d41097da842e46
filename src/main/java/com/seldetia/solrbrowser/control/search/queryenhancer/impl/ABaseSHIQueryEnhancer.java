/*
 * A base enhancer whose getName always reports the class's simple name, overwriting any name set
 * earlier before it returns.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;

public abstract class ABaseSHIQueryEnhancer implements ISHIQueryEnhancer {

	protected String name;

	public String getName() {
		setName(getClass().getSimpleName());
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
