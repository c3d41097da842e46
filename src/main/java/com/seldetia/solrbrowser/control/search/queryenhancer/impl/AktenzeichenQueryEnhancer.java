package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Enhancer to exchange all the '-', '.', ' ' and '/' in the detail_aktenzeichen
 * term of the query with '_'.
 */
public class AktenzeichenQueryEnhancer extends Controller  implements ISHIQueryEnhancer {

	private String name = "AktenzeichenQueryEnhancer";

	public AktenzeichenQueryEnhancer() {
	}

	public AktenzeichenQueryEnhancer(String name) {
		this.name = name;
	}

	@Override
	public void enhance(SHIQuery query) {

		// Matches "detail_aktenzeichen:" followed by the shortest parenthesised term. For example
		// "(12-3.4 5/6)" becomes "(12_3_4_5_6)".
		Pattern searchPattern = Pattern.compile("(detail_aktenzeichen\\:)(\\(.*?\\))");
		Matcher matcher = searchPattern.matcher(query.getQ());
		StringBuffer sb = new StringBuffer();
		// Only the first matching term is rewritten; the query is left untouched when nothing
		// matches.
		if (matcher.find()) {
			String replacePattern = "[-\\. /]";
			String replacementString = matcher.group(1) + matcher.group(2).replaceAll(replacePattern, "_") ;
			// Characters '$' or '\' in the term are quoted so that appendReplacement does not
			// read them as group references.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacementString));
			matcher.appendTail(sb);
			query.setQ(sb.toString());
		}
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
