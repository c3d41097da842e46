/*
 * Cuts a delimited title chain down to the part that starts at the current alias. The delimiter
 * and the include-containing flag come from configuration under propertyPrefix, and the current
 * alias is the value of getParam("alias"). The alias's position in the alias chain chooses the
 * first title kept, and the last title is always dropped.
 */
package com.seldetia.solrbrowser.control.breadcrumbformatter.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.breadcrumbformatter.IBreadcrumbFormatter;

import java.util.Arrays;
import java.util.List;

public class BreadcrumbFormatter extends Controller implements IBreadcrumbFormatter {

	@Override
	public String format(String aliasChain, String titleChain) {
		String delimitter = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.PROPERTY_DELIMITTER);
		boolean includeContaining = getConfiguration().getBooleanEntry(propertyPrefix, PropertieEntry.BREADCRUMBFORMATTER_INCLUDE_CONTAINING);
		String currentalias = getParam("alias");
		// String.split treats the delimiter as a regular expression, not literal text.
		List<String> aliases = Arrays.asList(aliasChain.split(delimitter));
		int start = aliases.indexOf(currentalias);
		
		// Without the flag the current alias itself is skipped; an alias not found gives -1, which
		// becomes 0. E.g. aliases a/b/c with current b give start 1, or 2 without the flag.
		if (!includeContaining || (start < 0)) {
			start++; 
		}
		
		String breadcrumb = "";
		titleChain = removeLeadiningDelimiter(titleChain);
		String[] titles = titleChain.split(delimitter);
		// The loop stops before the last title, so titles "A/B/C/D" with start 1 give "B/C".
		for (int i = start; i < titles.length - 1; i++) {
			if (i > start) {
				breadcrumb += delimitter;
			}
			breadcrumb += titles[i];
		}
		return breadcrumb;
	}

	/**
	 * Strips one leading delimiter so a chain like "/A/B" does not split into an empty first
	 * title.
	 */
	private String removeLeadiningDelimiter(String titleString) {
		String delimiter = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.PROPERTY_DELIMITTER);
		if (titleString.startsWith(delimiter)) {
			titleString = titleString.substring(delimiter.length());
		}
		
		return titleString;
	}

}
