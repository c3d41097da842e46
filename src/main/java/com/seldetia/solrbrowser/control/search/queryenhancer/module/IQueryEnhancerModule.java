/*
 * Contract for a step that reports its module kind and rewrites a query string.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.module;

public interface IQueryEnhancerModule {

	ModuleType getType();
	
	String modifyQueryString(String queryString);

}
