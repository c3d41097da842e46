/*
 * Rewrites the search string token by token, using replacement pairs loaded from Solr
 * character-filter mapping files. On the first enhance call, while the map is still empty,
 * initSolrReplacements reads the configured file names and core and fetches each file through the
 * delegator. It turns every "key" => "value" line into a map entry through toMapEntry and
 * parseWordFromQuotationMarks. enhance then stores the original string as hl.q and replaces the
 * query string with its lowercased, mapped form.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.SolrConfigurationDelegator;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MappingCharFilterQueryEnhancer extends Controller implements ISHIQueryEnhancer {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(MappingCharFilterQueryEnhancer.class);

	/**
	 * Captures the text between the first pair of double quotes; group 1 leaves the quotes out.
	 */
	private final Pattern betweenQuotationMarksPattern = Pattern.compile("\"([^\"]*)\"");
	private SolrConfigurationDelegator solrConfigurationDelegator;

	private Map<String, String> replacements = new ConcurrentHashMap<>();

	public MappingCharFilterQueryEnhancer() {
		// do nothing
	}

	public void enhance(SHIQuery query) {

		// The map is loaded only while it is empty, so a configuration that yields no entries is
		// read again on every call.
		initSolrReplacements();

		// add unmodified query string to param hl.q
		String searchString = query.getQ();
		// Stored before lowercasing and mapping, so highlighting sees the text as typed.
		query.addParam("hl.q", searchString);

		// Splitting on a single space keeps runs of spaces: "Foo  Bar" gives foo, an empty token
		// and bar, which are rejoined as "foo  bar".
		String[] tokens = searchString.toLowerCase().split(" ");

		String resultString = "";
		for (String token : tokens) {

			if (resultString.length() > 0)
				resultString += " ";

			// Only whole tokens match; tokens with no mapping stay in place, but lowercased.
			resultString += replacements.getOrDefault(token, token);
		}
		query.setQ(resultString);
	}

	public String getName() {
		return getPropertyPrefix();
	}

	public void setName(String name) {
		this.setPropertyPrefix(name);
	}

	public void setSolrConfigurationDelegator(SolrConfigurationDelegator solrConfigurationDelegator) {
		this.solrConfigurationDelegator = solrConfigurationDelegator;
	}

	private synchronized void initSolrReplacements() {
		if (replacements.isEmpty()) {

			List<String> stringEntries = getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.SEARCH_ENHANCER_CHAR_FILTER_FILES);
			DataAccessTypes core = DataAccessTypes.valueOf(getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.SEARCH_ENHANCER_CHAR_FILTER_CORE));

			// The new map replaces the field in one assignment; a key that appears twice across
			// lines or files makes toConcurrentMap throw IllegalStateException.
			replacements = stringEntries.stream()
					.flatMap(fileName -> {
						String replacementConfig = solrConfigurationDelegator.retrieveCoreConfiguration(fileName, core);
						return replacementConfig.isEmpty()
								? Stream.empty()
								: new BufferedReader(new StringReader(replacementConfig)).lines();
					})
					.filter(line -> !line.trim().startsWith("#") && line.contains("=>"))
					.map(this::toMapEntry)
					.collect(Collectors.toConcurrentMap(e -> e.getKey(), e -> e.getValue()));
		}
	}

	private AbstractMap.SimpleEntry<String, String> toMapEntry(String line) {
		String[] keyValue = line.split("=>");
		// The key is lowercased so it matches the lowercased tokens, while the value keeps its
		// case: "Foo" => "Bar" maps token foo to Bar.
		return new AbstractMap.SimpleEntry<>(parseWordFromQuotationMarks(keyValue[0].toLowerCase()), parseWordFromQuotationMarks(keyValue[1]));
	}

	private String parseWordFromQuotationMarks(String keyOrValue) {
		Matcher matcher = betweenQuotationMarksPattern.matcher(keyOrValue);

		if (matcher.find()) {
			return matcher.group(1);
		} else {
			LOGGER.error("Did not find Key or Value for: " + keyOrValue + " from ReplacementConfiguration");
			return keyOrValue;
		}
	}
}
