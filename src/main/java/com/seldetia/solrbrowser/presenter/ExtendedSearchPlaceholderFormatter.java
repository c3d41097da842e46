/*
 * Turns an encoded extended-search string into display text for the "search" placeholder. Input
 * must start with "@@"; any other input, including null or empty, yields null.
 */
package com.seldetia.solrbrowser.presenter;

import com.seldetia.solrbrowser.presenter.template.placeholder.IPlaceholderFormatter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ExtendedSearchPlaceholderFormatter implements IPlaceholderFormatter {

	/**
	 * A key equal to this marker prints the value without a label.
	 */
	private static final String NO_LABEL_MARKER = "%@%";
	private List<String> placeholders;
	
	@Override
	public String format(String placeholder) {
		if (StringUtils.isNotEmpty(placeholder) && placeholder.startsWith("@@")) {
			// The input is split into segments on "@@". The leading empty segment is skipped, as
			// is any segment without exactly one colon, so a value containing a colon is dropped.
			// For example, "@@Title:report@@%@%:draft" gives "Title: report draft " with a
			// trailing space.
			String extendedSearchParams[] = placeholder.split("@@");
			String displayString = "";
			for (String param : extendedSearchParams) {
				String paramArray[] = param.split(":");
				if (paramArray != null && paramArray.length == 2) {
					String key = paramArray[0];
					String value = paramArray[1];
					if (NO_LABEL_MARKER.equals(key)) {
						displayString += value + " ";
					} else {
						displayString += (key + ": " + value + " ");
					}
				}
			}
			return displayString;
		}
		return null;
	}

	@Override
	public List<String> getPlaceholders() {
		if (placeholders == null) {
			placeholders = new ArrayList<String>();
			placeholders.add("search");
		}
		return placeholders;
	}

}
