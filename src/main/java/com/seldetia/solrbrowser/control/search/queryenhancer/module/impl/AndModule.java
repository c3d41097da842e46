/*
 * Rewrites a query so that plain space-separated words are joined by AND, while double-quoted
 * phrases pass through unchanged.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.module.impl;

import com.seldetia.solrbrowser.control.search.queryenhancer.module.IQueryEnhancerModule;
import com.seldetia.solrbrowser.control.search.queryenhancer.module.ModuleType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndModule implements IQueryEnhancerModule {

	final private static ModuleType type=ModuleType.regexp;
	@Override
	public ModuleType getType() {
		return type;
	}

	@Override
	public String modifyQueryString(String queryString) {
		// Splits the query into alternating unquoted runs and quoted phrases; outer spaces of a
		// run are kept, so no AND is put beside a phrase.
		Pattern searchPattern = Pattern.compile("([^\"]+)|(\"(?:[^\"]|\\.)+\")");
		Matcher m = searchPattern.matcher(queryString);
		String newQuery="";
		while (m.find()) {
			if (m.group(0).startsWith("\"") && m.group(0).endsWith("\"")){
				newQuery +=	m.group(0);
			}else{
				String startSpace = "", endSpace ="";
				if (m.group(0).startsWith(" ")){
					startSpace=" ";
				}
				if (m.group(0).endsWith(" ")){
					endSpace=" ";
				}
				
				// Explicit and/or become placeholders, so the final space-to-AND step skips them.
				// For example, a or b c becomes a##OR##b AND c.
				newQuery +=	startSpace +m.group(0).trim().replaceAll(" AND ", "##AND##")
						.replaceAll(" and ", "##AND##")
						.replaceAll(" OR ", "##OR##")
						.replaceAll(" or ", "##OR##")
						.replaceAll(", "," ")
						.replaceAll("  "," ")
						.replaceAll(" "," AND ")+endSpace;
			}

		}
		// Placeholders become real operators only after all segments are joined.
		newQuery=newQuery.replaceAll("##AND##", " AND ");
		newQuery=newQuery.replaceAll("##OR##", " OR ");
	return newQuery;
	}

}
