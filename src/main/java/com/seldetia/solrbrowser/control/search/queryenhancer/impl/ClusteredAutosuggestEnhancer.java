/*
 * Extends the keyword autosuggest enhancer with cluster facets described in a config map. When
 * querySplit is true, query parts become filter queries on the cLevel2 field. When cLevel1 is set,
 * a facet on that field is built, gets a nested facet on cLevel2 if that key exists, and is added
 * to the query through the facet API. Each facet reads an optional prefix and limit from keys made
 * of its level name plus "_prefix" or "_limit".
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.model.query.SHIFacetQuery;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.SHIQueryUtil;

import java.util.Map;

public class ClusteredAutosuggestEnhancer extends KeywordAutosuggestQueryEnhancer {

    public static final String CLUSTER_LEVEL_ONE = "cLevel1";
    public static final String CLUSTER_LEVEL_TWO = "cLevel2";
    public static final String CLUSTER_PREFIX_KEY_SUFFIX = "_prefix";
    public static final String CLUSTER_LIMIT_KEY_SUFFIX = "_limit";
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ClusteredAutosuggestEnhancer.class);

    @Override
    public void enhance(SHIQuery query, Map<String, Object> config) {

        // querySplit must be present as a Boolean; a missing key makes the unboxing throw a
        // NullPointerException.
        if ((Boolean)config.get("querySplit")) {

            String[] queryParts =  (String[])config.get("queryParts");
            // The last part is left out: parts {"a", "b", "c"} add cLevel2:a and cLevel2:b and
            // leave c.
            for (int i = 0; i < queryParts.length - 1; i++) {
                SHIQueryUtil.addFilterQuery(query, config.get(CLUSTER_LEVEL_TWO) + ":" + queryParts[i]);
            }
        }

        if (config.containsKey(CLUSTER_LEVEL_ONE)) {
            
            SHIFacetQuery clusterFacet = buildClusterFacet(config, CLUSTER_LEVEL_ONE);
            if (config.containsKey(CLUSTER_LEVEL_TWO)) {
                addSubClusterFacet(clusterFacet, config, CLUSTER_LEVEL_TWO);
            }
            query.addFacetAPIQuery(clusterFacet);
        }
    }

    private void addSubClusterFacet(SHIFacetQuery clusterFacet, Map<String, Object> config, String clusterIndex) {
        SHIFacetQuery subClusterFacet = buildClusterFacet(config, clusterIndex);
        clusterFacet.addSubFacet(subClusterFacet);
    }

    private SHIFacetQuery buildClusterFacet(Map<String, Object> config, String clusterIndex) {
        String facetField = String.valueOf(config.get(clusterIndex));

        SHIFacetQuery clusterFacet = new SHIFacetQuery(facetField);

        // For cLevel1 the keys are "cLevel1_prefix" and "cLevel1_limit".
        String clusterPrefixKey = clusterIndex + CLUSTER_PREFIX_KEY_SUFFIX;
        if (config.containsKey(clusterPrefixKey)) {
            String prefix = String.valueOf(config.get(clusterPrefixKey));
            clusterFacet.setPrefix(prefix);
        }

        String clusterLimitKey = clusterIndex + CLUSTER_LIMIT_KEY_SUFFIX;
        if (config.containsKey(clusterLimitKey)) {
            String limit = String.valueOf(config.get(clusterLimitKey));
            // A limit that is not an integer, such as "ten", is logged and no limit is set on the
            // facet.
            try {
                clusterFacet.setLimit(Integer.parseInt(limit));
            }
            catch(NumberFormatException nfe) {
                LOGGER.error("Couln't parse the limit for the facetQuery " + facetField + ": Value was \"" + limit + "\"", nfe);
            }
        }


        return clusterFacet;
    }
}
