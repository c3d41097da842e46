package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;

import java.util.ArrayList;
import java.util.List;

/**
 * This Enhancer uses the Parameter "range_fqs" from "Modelfacade" and creates over it the necessary Filterquerys.
 * 
 * The Parameter includes all RangeQuery over Delimter @@ and they are compound
 * over the pattern like the following example
 * "fq.field|[0 TO 20]@@fq.field|[0 TO 3000]"
 * 
 * 
 */

public class RangeQueryEnhancer extends Controller implements ISHIQueryEnhancer {

	private String name = "RangeEnhancer";

	public RangeQueryEnhancer() {
	}

	public RangeQueryEnhancer(String name) {
		this.name = name;
	}

	@Override
	public void enhance(SHIQuery query) {

		SHIFilterQueryContainer newContainer = new SHIFilterQueryContainer();
		newContainer.setOperator(SHIQueryType.QueryOperator.AND);
		String filterQueryParam = this.getParam("range_fqs");
		if (filterQueryParam == null || filterQueryParam.equals("")) {
			// no param given, nothing to do
			return;
		} else {

			// Trailing empty entries are dropped by split, so "a|[0 TO 1]@@" gives one filter
			// query.
			String[] paramArray = filterQueryParam.split("@@");
			List<String> fqs = new ArrayList<String>();
			for (int i = 0; i < paramArray.length; i++) {
				// The pipe is escaped because split takes a regex. Each entry must contain a '|',
				// or index 1 throws ArrayIndexOutOfBoundsException. Text after a second '|' is
				// ignored: "f|a|b" uses "a".
				String[] singleParamArray = paramArray[i].split("\\|");
				SHIFilterQuery filterQuery = new SHIFilterQuery(singleParamArray[0], singleParamArray[1]);
				newContainer.addFilterQueryEntry(filterQuery);
			}

			// Replaces the filter queries only when there are none; otherwise the new container is
			// appended and existing filters stay.
			if (query.getFq() == null || query.getFq().isEmpty()) {
				query.setFq(newContainer);
			} else {
				query.addFq(newContainer);
			}
		}
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
}
