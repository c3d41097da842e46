package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.facetelement.impl.FacetProviderController;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;
import com.seldetia.solrbrowser.util.impl.SHIQueryUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Moves a cluster value written as " \(value\)" from q into a filter query on the configured
 * cluster field.
 */
public class ClusterFQEnhancer extends Controller implements ISHIQueryEnhancer {

    /**
     * Matches a space, a backslash and parenthesis, the value, then a backslash and parenthesis;
     * group 1 is the greedy inner value.
     */
    private static final Pattern CLUSTER_FQ_PATTERN = Pattern.compile(" \\\\\\((.+)\\\\\\)");

    private static final String FQ_TEMPLATE = "{0}:{1}";

    private FacetProviderController facetProvider = null;

    private List<String> validFacetValues = null;

    @Override
    public void enhance(SHIQuery query) {
        String sQuery = query.getQ();

        Matcher mat = CLUSTER_FQ_PATTERN.matcher(sQuery);

        if (mat.find()) {

            String clusterField = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.CLUSTER_FQ_FIELD);
            String clusterValue = mat.group(1);

            if (isValidFacetValue(clusterValue, clusterField)) {
                SHIQueryUtil.addFilterQuery(query, MessageFormat.format(FQ_TEMPLATE, clusterField, clusterValue));
                // Only the value is removed from q, the escaped parentheses around it stay.
                query.setQ(sQuery.substring(0, mat.start(1)) + sQuery.substring(mat.end(1)));
            }
        }
    }

    /**
     * Checks if the value is in a valid set of the controlled vocabulary.
     *
     * Only applies the check, if the {@link ClusterFQEnhancer#facetProvider} Object
     * is set. The {@link ClusterFQEnhancer#validFacetValues} are read from the
     * FacetProvider on first call and then cached.
     *
     * @param clusterValue Given search value
     * @param clusterField Facet Field to search in
     * @return true if the facet value is valid or the FacetProvider is not set
     */
    private boolean isValidFacetValue(String clusterValue, String clusterField) {
        if (facetProvider == null) {
            return true;
        }

        // Facet values are cached after the first lookup and not refreshed for the life of this
        // instance.
        if (validFacetValues == null) {
            List<SHIFacetCount> clusterFacets = facetProvider.getFacet(clusterField);
            validFacetValues = clusterFacets.stream().map(SHIFacetCount::getName).collect(Collectors.toList());
        }

        return validFacetValues.contains(clusterValue);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }

    public void setFacetProvider(FacetProviderController facetProvider) {
        this.facetProvider = facetProvider;
    }
}
