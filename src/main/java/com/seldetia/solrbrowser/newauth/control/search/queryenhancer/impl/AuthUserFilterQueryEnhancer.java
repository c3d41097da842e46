/*
 * Adds the current user's own filter query to a search query, taken from the user supplied by the
 * auth controller. The auth controller must be set before enhance is called, or the first line of
 * enhance throws a NullPointerException.
 */
package com.seldetia.solrbrowser.newauth.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;

public class AuthUserFilterQueryEnhancer extends Controller implements ISHIQueryEnhancer {
	private String name = "AuthUserFilterQueryEnhancer";
	private IAuthController authController = null;

	public void setAuthController(IAuthController in) {
		this.authController = in;
	}

	@Override
	public void enhance(SHIQuery query) {
		String filterQueryString = this.authController.getCurrentUser().getUserFilterQuery();
		SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
		fqc.setOperator(SHIQueryType.QueryOperator.AND);
		// A null or empty user filter adds no entry, but the AND container is still added to the
		// query at the end, with nothing in it.
		if ((filterQueryString != null) && (!("".equals(filterQueryString)))) {
			SHIFilterQuery fq = new SHIFilterQuery(filterQueryString);
			fqc.addFilterQueryEntry(fq);
		}
		query.addFq(fqc);
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String in) {
		this.name = in;
	}
}
