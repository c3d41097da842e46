/*
 * Runs a configured list of search-and-replace rules over strings. The rules are read once from
 * configuration keys under a property prefix, compiled into patterns, and cached in two
 * index-aligned lists. Each later call reuses those lists. replaceOnString applies every rule in
 * turn, and isConfigured reports whether at least one rule compiled. A bad setup is also cached as
 * empty lists, so later calls leave their input unchanged.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SearchReplaceFromConfig {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SearchReplaceFromConfig.class);

	/**
	 * These are instance fields, not constants, so the four-argument constructor can lower-case
	 * them for one instance only.
	 */
	private String PROPERTY_IS_REGEXP = "IS_REGEXP";
	private String PROPERTY_IS_CASE_SENSITIVE = "IS_CASE_SENSITIVE";
	private String PROPERTY_SEARCH = "SEARCH";
	private String PROPERTY_REPLACE = "REPLACE";

	private IConfigurationServiceProvider config = null;
	private String propertyPrefix = null;

	private boolean isRegexpDefault;

	/**
	 * A null value means prepare has not run yet. After it runs, entry i here always belongs with
	 * entry i of replacements.
	 */
	private List<Pattern> patterns = null;
	private List<String> replacements = null;

	public SearchReplaceFromConfig(IConfigurationServiceProvider config, String propertyPrefix) {
		this(config, propertyPrefix, false, false);
	}

	/**
	 * Passing true for lowerCaseProperties changes the keys read for prefix "foo" from
	 * "foo.SEARCH" to "foo.search". isRegexpDefault is used only when the IS_REGEXP key is absent.
	 */
	public SearchReplaceFromConfig(IConfigurationServiceProvider config, String propertyPrefix, boolean lowerCaseProperties, boolean isRegexpDefault) {
		super();
		this.config = config;
		this.propertyPrefix = propertyPrefix;
		this.isRegexpDefault = isRegexpDefault;
		if (lowerCaseProperties) {
			PROPERTY_IS_REGEXP = PROPERTY_IS_REGEXP.toLowerCase();
			PROPERTY_IS_CASE_SENSITIVE = PROPERTY_IS_CASE_SENSITIVE.toLowerCase();
			PROPERTY_SEARCH = PROPERTY_SEARCH.toLowerCase();
			PROPERTY_REPLACE = PROPERTY_REPLACE.toLowerCase();
		}
	}

	/**
	 * Returns the input untouched when it is null or empty, or when prepare reports a
	 * configuration error. Otherwise it returns the result of all rules.
	 */
	public String replaceOnString(String str) {

		if (StringUtil.isNullOrEmpty(str)) {
			return str;
		}
		if (!prepare()) {
			return str;
		}

		// Rules run in configuration order, and each one sees the output of the one before. With
		// rules a→b then b→c, the input "a" ends as "c".
		for (int i = 0; i < patterns.size(); i++) {
			Matcher mat = patterns.get(i).matcher(str);
			String replacement = replacements.get(i);
			// A fresh buffer for each rule holds the rewritten text. appendTail then copies
			// whatever follows the last match.
			StringBuffer ret = new StringBuffer(str.length());

			while (mat.find()) {
				mat.appendReplacement(ret, replacement);
			}
			mat.appendTail(ret);

			str = ret.toString();
		}
		return str;
	}

	/**
	 * Calls prepare first so the answer reflects the loaded rules even if no replacement has run
	 * yet.
	 */
	public boolean isConfigured() {
		prepare();
		return !SHIListUtil.isNullOrEmpty(patterns);
	}

	/**
	 * Returns false only on a setup error. Finding no rules still counts as success.
	 */
	private boolean prepare() {
		if (patterns != null) {
			return true;
		}

		// The lists are created before any check. Any error return below therefore leaves non-null
		// empty lists, so prepare never retries.
		patterns = new ArrayList<Pattern>(0);
		replacements = new ArrayList<String>(0);

		if ((config == null) || StringUtil.isNullOrEmpty(propertyPrefix)) {
			LOGGER.error("prepare: no config or no propertyPrefix");
			return false;
		}

		// Adds the separator, so prefix "foo" and prefix "foo." both read "foo.SEARCH".
		if (!propertyPrefix.endsWith(".")) {
			propertyPrefix += ".";
		}

		String[] searches = config.getStringArray(propertyPrefix + PROPERTY_SEARCH);
		String[] replacements = config.getStringArray(propertyPrefix + PROPERTY_REPLACE);
		if ((searches == null) && (replacements == null)) {
			LOGGER.debug("prepare: no replacements configured - doing nothing");
			return true;
		}

		// Searches and replacements are paired by position, so their arrays must have equal
		// lengths.
		if ((searches == null) || (replacements == null) || (searches.length != replacements.length)) {
			LOGGER.error("prepare: count of searches is not equal to the count replacements - cannot assign searches to replacements");
			return false;
		}

		if (searches.length == 0) {
			LOGGER.debug("prepare: no replacements configured - doing nothing");
			return true;
		}

		boolean isRegexp = config.getBoolean(propertyPrefix + PROPERTY_IS_REGEXP, isRegexpDefault);
		boolean isCaseSensitive = config.getBoolean(propertyPrefix + PROPERTY_IS_CASE_SENSITIVE, false);
		// DOTALL lets "." also match line breaks. Matching ignores case unless IS_CASE_SENSITIVE
		// is set.
		int flags = Pattern.DOTALL;
		if (!isCaseSensitive) {
			flags |= Pattern.CASE_INSENSITIVE;
		}

		for (int i = 0; i < searches.length; i++) {
			// Empty searches and patterns that fail to compile are skipped together with their
			// replacement, which keeps the lists aligned.
			if (StringUtil.isNullOrEmpty(searches[i])) {
				LOGGER.error("prepare: empty search string at index " + i);
				continue;
			}
			Pattern searchPattern = null;
			String patternToCompile = searches[i];
			// In literal mode the search is quoted, so "a.b" matches only the text "a.b" and not
			// "axb".
			if (!isRegexp) {
				patternToCompile = Pattern.quote(patternToCompile);
			}
			try {
				searchPattern = Pattern.compile(patternToCompile, flags);
			}
			catch (PatternSyntaxException e) {
				LOGGER.error("prepare: invalid reg exp: " + patternToCompile);
				continue;
			}

			String replacement = StringUtil.getStringInstance(replacements[i]);
			// Quoting keeps "$" and "\" literal. In regexp mode they stay active, so "$1" inserts
			// group 1.
			if (!isRegexp) {
				replacement = Matcher.quoteReplacement(replacement);
			}

			patterns.add(searchPattern);
			this.replacements.add(replacement);
		}

		return true;
	}
}
