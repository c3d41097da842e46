/*
 * Adds configured facet settings to a query before it is sent, reading each setting under this
 * controller's property prefix. The settings are an extra facet field, which may carry a tag
 * exclusion, plus a minimum facet count and the facet.missing flag.
 */
package com.seldetia.solrbrowser.control.search.facetelement.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.text.MessageFormat;
import java.util.List;

/**
 * enhancers to reach a field in solr cloud index forfacet population
 */
public class FacetProviderEnhancer extends Controller implements ISHIQueryEnhancer {

    /**
     * a constant with the facet.field parameter building up with {@link MessageFormat}
     */
    private static final String FACET_WITH_TAGEXCLUDE = "'{'!ex={0}'}'{1}";

    @Override
    public void enhance(SHIQuery query) {
        List<String> facetFields = query.getFacetFields();
        String enhancerField = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.SEARCH_ENHANCER_FACET_FIELD);
        if (StringUtil.notNullOrEmpty(enhancerField)) {
            String fqExcludeTag = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.SEARCH_ENHANCER_FQ_EXCLUDE_TAG);
            // A configured tag wraps the field as {!ex=tag}field, so tag "t" and field "f" give
            // {!ex=t}f. The quoted braces in the pattern stop MessageFormat from reading them as
            // placeholders.
            if (fqExcludeTag != null) {
                facetFields.add(MessageFormat.format(FACET_WITH_TAGEXCLUDE, fqExcludeTag, enhancerField));
            } else {
                facetFields.add(enhancerField);
            }
        }
        int facetMinCount = getConfiguration().getIntEntry(propertyPrefix, PropertieEntry.SEARCH_ENHANCER_FACET_MINCOUNT);
        // A min count below zero leaves the query's own value in place.
        if (facetMinCount > -1) {
            query.setFacetMinCount(facetMinCount);
        }

        boolean facetMissing = getConfiguration().getBooleanEntry(propertyPrefix, PropertieEntry.SEARCH_ENHANCER_FACET_MISSING);
        // Only a false flag adds facet.missing=false; a true flag adds nothing.
        if (!facetMissing) {
            query.addParam("facet.missing", "false");
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }
}
