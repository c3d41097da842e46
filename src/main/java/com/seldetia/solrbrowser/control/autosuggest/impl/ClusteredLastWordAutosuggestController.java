/*
 * Extends last-word autosuggest with a two-level facet cluster. The search step puts the
 * configured level-one and level-two facet fields, their limits and the lowercased query term as
 * level-one prefix into the shared config map before delegating. The result step turns each
 * level-one value and each of its level-two sub-values into an HTML label, then appends the plain
 * level-one values. A query term containing a double quote skips the search and yields an empty
 * result object; otherwise search time is logged through a named multi-time measure.
 */
package com.seldetia.solrbrowser.control.autosuggest.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.facet.SHIFacet;
import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;

public class ClusteredLastWordAutosuggestController extends LastWordAutosuggestController {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ClusteredLastWordAutosuggestController.class);
	private static final String CLUSTER_TIME_LOG_KEY = "clusterAutosuggestSearch";
	private static final String CLUSTER_TIME_TEMPLATE = "ClusterSuggest-Search took {0}ns";
	private static final String CLUSTER_SKIP_MESSAGE = "Skipping ClusterSuggest since there was at least one quotation-mark found in the search-String.";

	@Override
	protected SHIQueryResults executeSearch(Map<String, Object> config) {

		String clusterLevelOne = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.AUTOSUGGEST_CLUSTER_LEVEL_ONE);
		// The limit entry is looked up with the level-one field name as an extra argument, so each
		// level gets its own limit.
		String clusterLevelOneLimit = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.AUTOSUGGEST_CLUSTER_LIMIT, clusterLevelOne);

		// String.valueOf turns a missing queryTerm into the text null instead of failing.
		String clusterLevelOnePrefix = String.valueOf(config.get(QUERY_TERM)).toLowerCase();

		String clusterLevelTwo = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.AUTOSUGGEST_CLUSTER_LEVEL_TWO);
		String clusterLevelTwoLimit = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.AUTOSUGGEST_CLUSTER_LIMIT, clusterLevelTwo);

		// Put into the shared config before delegating, so the inherited search receives them
		// along with the entries already there.
		config.put("cLevel1", clusterLevelOne);
		config.put("cLevel1_prefix", clusterLevelOnePrefix);
		config.put("cLevel1_limit", clusterLevelOneLimit);
		config.put("cLevel2", clusterLevelTwo);
		config.put("cLevel2_limit", clusterLevelTwoLimit);

		SHIQueryResults result;

		// Example: a term such as "red shoes containing a quotation mark is not searched at all.
		if(clusterLevelOnePrefix.contains("\"")){
			LOGGER.debug(CLUSTER_SKIP_MESSAGE);
			result = new SHIQueryResults();
		} else {
			LOGGER.startMultiTimeMeasure(CLUSTER_TIME_LOG_KEY);
			result = super.executeSearch(config);
			LOGGER.info(MessageFormat.format(CLUSTER_TIME_TEMPLATE, LOGGER.stopMultiTimeMeasure(CLUSTER_TIME_LOG_KEY)));
		}

		return result;
	}

	@Override
	protected List<String> processResults(AutosuggestItem item, SHIQueryResults response, String autosuggestPrefix) {
		String clusterLevelOne = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.AUTOSUGGEST_CLUSTER_LEVEL_ONE);

		List<String> result = new ArrayList<>();
		// Null when the response has no facet for the level-one field, which leaves the result
		// list empty.
		SHIFacet rootFacet = response.getFacet(clusterLevelOne);
		Set<String> subValues = new HashSet<>();
		if(rootFacet != null){
			for(SHIFacetCount count :  rootFacet.getCounts()){
				// Null sub-facets are skipped.
				for(SHIFacet subFacet : count.getSubFacets().values()){
					if(subFacet != null){
						// Example: level-one value Shoes with sub-values Red and Blue gives Shoes
						// <i>(Red)</i> and Shoes <i>(Blue)</i>, and later the plain entry Shoes;
						// both names are HTML-escaped.
						for(SHIFacetCount subFacetCount : subFacet.getCounts()){
							// TODO: add to settings
							// format the clustered label
							result.add(MessageFormat.format("{0} <i>({1})</i>", StringEscapeUtils.escapeHtml(count.getDisplayName()),
									StringEscapeUtils.escapeHtml(subFacetCount.getDisplayName())));
							subValues.add(subFacetCount.getDisplayName());
						}
					}
				}
			}
			// TODO: Adjust sorting
			result.addAll(rootFacet.getCounts().stream()
					.map(SHIFacetCount::getDisplayName)
					.map(StringEscapeUtils::escapeHtml)
					.collect(Collectors.toList()));
		}
		return result;
	}

}
