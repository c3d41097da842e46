/*
 * Adds a filter container limiting _spd-demo_doctype_s to the value of request parameter pool. The
 * value Dokumente instead produces a negated filter on that field with value Pressedokumente. When
 * the parameter is missing or empty, nothing is added.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

public class PoolFacetQueryEnhancer extends Controller implements ISHIQueryEnhancer {

	public PoolFacetQueryEnhancer() {
	}

	public void enhance(SHIQuery query) {

		SHIFilterQueryContainer fqContainer = new SHIFilterQueryContainer();
		
		if (getParam("pool") != null && !getParam("pool").isEmpty()) {
			SHIFilterQuery filterQuery = new SHIFilterQuery("_spd-demo_doctype_s", getParam("pool"));
			if ("Dokumente".equals(getParam("pool"))) {
				filterQuery = new SHIFilterQuery("NOT _spd-demo_doctype_s", "Pressedokumente");
			}
			
			fqContainer.addFilterQueryEntry(filterQuery);
			query.addFq(fqContainer);	
		}
	}

	public String getName() {
		return null;
	}

	public void setName(String name) {
	}
	
}
