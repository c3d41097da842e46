package com.seldetia.solrbrowser.control.search.queryenhancer;

import com.seldetia.solrbrowser.model.query.SHIQuery;

/**
 * Modifies a query in place before it is executed.
 */
public interface ISHIQueryEnhancer {

	public void enhance(SHIQuery query);

	/**
	 * @return the string
	 */
	public abstract String getName();

	/**
	 * @param string the string to set
	 */
	public abstract void setName(String string);

}
