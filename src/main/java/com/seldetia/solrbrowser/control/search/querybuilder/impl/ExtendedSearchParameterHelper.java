/*
 * Parses extended parameter names of the form prefix, optional group segments "G<n>_", field name,
 * and an optional "_<n>" suffix. findGroup returns the prefix together with the whole run of group
 * segments, extractFieldName removes those parts and the numeric suffix, and isExtendedParameter
 * checks the overall shape. Example: "<prefix>G1_G2_title_3" has the group "<prefix>G1_G2_" and
 * the field "title".
 */
package com.seldetia.solrbrowser.control.search.querybuilder.impl;

import com.seldetia.solrbrowser.control.search.querybuilder.IExtendedSearchParameterHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtendedSearchParameterHelper implements IExtendedSearchParameterHelper {
	// e.g. ext__G1_name
	private final static Pattern extendedParameterCheckRegexp = Pattern.compile(EXTENDEDPREFIX+"(G[0-9]+_)*(.*)(_[0-9]+)*");
	// group name is the concatenation of ext__G(pos)_
	private final static String groupPrefixRegex = "^" + EXTENDEDPREFIX + "(G[0-9]+_)+";
	private final static Pattern groupPrefixPattern = Pattern.compile(groupPrefixRegex);
	
	/**
	 * Removes only the last underscore-and-digits run, so a field really named "page_2" is also
	 * cut to "page".
	 */
	private final static String parameterSuffixRegex = "(_[0-9]+)$";
	private final static String simplePrefixRegex = "^" + EXTENDEDPREFIX;
	
	
	@Override
	public String findGroup(String extendedParameter) {
		if (extendedParameter == null || extendedParameter.isEmpty()) {
			return null;
		}
		// The "^" anchor means only a group run directly after the prefix counts. The whole match
		// is returned, so "G1_G2_" and "G1_" are different groups.
		Matcher matcher = groupPrefixPattern.matcher(extendedParameter);
		if (matcher.find()) {
			return matcher.group();
		} else {
			return null;
		}
	}

	@Override
	public String extractFieldName(String extendedParameter) {
		if (extendedParameter == null) {
			return null;
		}
		// The group form, which includes the prefix, is removed first, then the bare prefix for
		// ungrouped names, then the suffix.
		return extendedParameter.replaceAll(groupPrefixRegex, "").replaceAll(simplePrefixRegex, "").replaceAll(parameterSuffixRegex, "");
	}

	@Override
	public boolean isExtendedParameter(String extendedParameter) {
		if (extendedParameter == null || extendedParameter.isEmpty()) {
			return false;
		}
		// check for parameterkeys only
		// ^ext__ (prefix)
		// ( (G[0-9])_ )* (multiple or nested fields with same name)
		// (.*) (the name of the field)
		// (_[0-9]+)* (numeric, underscore prefixed suffix)
		
		Matcher matcher = extendedParameterCheckRegexp.matcher(extendedParameter);
		// Since (.*) absorbs whatever follows, in effect any name that starts with the prefix
		// matches.
		return matcher.matches();
	}

}
