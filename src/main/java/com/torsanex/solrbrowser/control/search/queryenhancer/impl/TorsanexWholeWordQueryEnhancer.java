/*
 * When the request carries a non-empty wholeword parameter, restricts the query with a filter
 * query that repeats the main query text against the search_words field and asks for highlighting
 * on that field; otherwise the query is left unchanged.
 */
package com.torsanex.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

public class TorsanexWholeWordQueryEnhancer extends Controller implements ISHIQueryEnhancer{

	@Override
	public void enhance(SHIQuery query) {
		String wholeWord = super.getParam("wholeword");
		if(!StringUtil.isNullOrEmpty(wholeWord)){
		
			// Parentheses group the whole query text under the field, so a query a b becomes
			// search_words:(a b) instead of binding only the first term to search_words.
			SHIFilterQuery fq = new SHIFilterQuery("search_words:(" + query.getQ() + ")");
			query.addFq(new SHIFilterQueryContainer(fq));
			query.addParam("hl.fl", "search_words");
		}	
	}

	@Override
	public String getName() {
		// No name is kept: setName discards its argument and this returns null.
		return null;
	}

	@Override
	public void setName(String name) {
		
	}

}
