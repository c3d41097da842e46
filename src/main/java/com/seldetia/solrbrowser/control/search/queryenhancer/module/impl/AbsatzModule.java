package com.seldetia.solrbrowser.control.search.queryenhancer.module.impl;

import com.seldetia.solrbrowser.control.search.queryenhancer.module.IQueryEnhancerModule;
import com.seldetia.solrbrowser.control.search.queryenhancer.module.ModuleType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AbsatzModule implements IQueryEnhancerModule {
	
	private final static ModuleType type=ModuleType.regexp;
	
	@Override
	public ModuleType getType() {
		return type;
	}

	@Override
	public String modifyQueryString(String queryString) {
		/*
		 * Looking for the expression:
		 * optional whitespace, "abs" followed by any single character, "atz" or nothing, followed by a space,
		 * followed by any number of digits and an optional letter, and at last optional whitespace.
		 * The expression is matched case-insensitively against the query string.
		 */
		Pattern searchPattern = Pattern.compile("(\\s{0,1})(abs(.|atz|) [0-9]*[a-z]{0,1})(\\s{0,1})", Pattern.CASE_INSENSITIVE);
		// The match ignores case, and replaceFirst keeps the original casing of the query.
		Matcher matcher = searchPattern.matcher(queryString);
		if (matcher.find()) {
			// p.s. : $0 is the whole matched expression  $1 ... $n are the groups an group 1 is the first bracketed group from the left. 
			queryString=  matcher.replaceFirst("$1\"$2\"$4");
			// Runs only after a match, so a query without the pattern keeps its " and ".
			queryString=queryString.replace(" and ", " ");
		}// else no parsing needed
		
		return queryString;
	}

}
