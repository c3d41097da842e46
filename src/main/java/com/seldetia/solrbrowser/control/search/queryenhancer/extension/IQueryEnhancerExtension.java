/*
 * One step that changes a query and returns whether the steps after it should still run.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.extension;

import com.seldetia.solrbrowser.model.query.SHIQuery;

public interface IQueryEnhancerExtension {

	public boolean extendQuery(SHIQuery query);
}
