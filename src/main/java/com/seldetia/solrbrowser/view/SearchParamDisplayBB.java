/*
 * Builds a display string from the search parameters listed in the configuration. It also tells
 * whether any listed parameter other than the main one has a value. getSearchParamString walks the
 * DISPLAYED_SEARCH_PARAMS list and joins each parameter's non-blank values with the configured
 * delimiter. It formats each result with that parameter's format and label through MessageFormat,
 * then joins the entries with the same delimiter. Both methods read values through getParamArray
 * and settings through getConfiguration with this bean's property prefix.
 */
package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.util.entry.ListConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.StringConfigEntry;
import com.seldetia.solrbrowser.control.Controller;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class SearchParamDisplayBB extends Controller {

	/**
	 * Groups the configuration entries this bean reads. FORMAT and PARAM_LABEL are looked up per
	 * parameter key.
	 */
	private final static class MyProperties {
		private final static ListConfigEntry DISPLAYED_PARAMS = PropertieEntry.DISPLAYED_SEARCH_PARAMS;
		private final static StringConfigEntry MAIN_PARAM = PropertieEntry.DISPLAYED_SEARCH_PARAM_MAIN;
		private final static StringConfigEntry FORMAT = PropertieEntry.DISPLAYED_SEARCH_PARAM_FORMAT;
		private final static StringConfigEntry PARAM_LABEL = PropertieEntry.DISPLAYED_SEARCH_PARAM_LABEL;
		private final static StringConfigEntry DELIMITER = PropertieEntry.DISPLAYED_SEARCH_PARAM_DELIMITER;
	}

	public String getSearchParamString() {
		// The same delimiter separates the values within one parameter and the formatted
		// parameters from each other.
		final String delimiter = this.getConfiguration().getStringEntry(this.getPropertyPrefix(), MyProperties.DELIMITER);
		final List<String> params = new ArrayList<String>();

		for (final String paramKey : this.getConfiguration().getListEntry(this.getPropertyPrefix(), MyProperties.DISPLAYED_PARAMS)) {
			final String outputFormat = this.getConfiguration().getStringEntry(this.getPropertyPrefix(), MyProperties.FORMAT, paramKey);
			final String paramLabel = this.getConfiguration().getStringEntry(this.getPropertyPrefix(), MyProperties.PARAM_LABEL, paramKey);
			final String[] paramValues = this.getParamArray(paramKey);

			if (paramValues != null) {
				final String concatenatedValues = Stream.of(paramValues).filter(StringUtils::isNotBlank).collect(Collectors.joining(delimiter));
				// A parameter whose values are all blank adds no entry at all.
				if (StringUtils.isNotBlank(concatenatedValues)) {
					params.add(MessageFormat.format(outputFormat, paramLabel, concatenatedValues));
				}
			}
		}

		// Returns an empty string when no parameter produced an entry.
		return params.stream().collect(Collectors.joining(delimiter));
	}

	public boolean isExtendedSearch() {
		final List<String> extSearchParams = this.getConfiguration().getListEntry(this.getPropertyPrefix(), MyProperties.DISPLAYED_PARAMS);
		// Removes only the first occurrence of the main key; if the key is not in the list,
		// nothing changes.
		extSearchParams.remove(this.getConfiguration().getStringEntry(this.getPropertyPrefix(), MyProperties.MAIN_PARAM));

		final Function<String, String[]> paramKeyToValue = this::getParamArray;
		// Parameters without values are skipped. The check uses isNotEmpty, so a whitespace-only
		// value counts here even though getSearchParamString would drop it.
		return extSearchParams.stream().map(paramKeyToValue).filter(Objects::nonNull).flatMap(Stream::of).anyMatch(StringUtils::isNotEmpty);
	}
}
