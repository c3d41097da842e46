/*
 * An enhancer contract that also hands out a sort clause container.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer;

import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClauseContainer;

public interface ISortQueryEnhancer extends ISHIQueryEnhancer {
	public SHISortClauseContainer getSortClause();
}
