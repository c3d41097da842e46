/*
 * Replaces the query's sort with saveDate descending and requests start 0 with 9999 rows, whatever
 * sort or paging was set before.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;

public class NotesQueryEnhancer extends Controller implements ISHIQueryEnhancer{

	private String name = "NotesEnhancerSaveDateDesc";
	
	public void enhance(SHIQuery query) {

		SHISortClause sortClause = new SHISortClause("saveDate", SHIQueryType.SortOrder.desc);
		query.setSort(sortClause);
		query.setStart(0);
		query.setRows(9999);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
