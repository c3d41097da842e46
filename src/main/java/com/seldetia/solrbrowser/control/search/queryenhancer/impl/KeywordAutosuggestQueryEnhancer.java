/*
 * Turns an autosuggest request, described by a configuration map, into facet settings and one
 * filter query container on the given query. The map supplies an AutosuggestItem under "item",
 * whose field names and prefix drive the loop, plus "querySplit", "queryParts",
 * "autosuggestPrefix", "facetMinCount" and "maxQueryCountKey". The single-argument enhance passes
 * a null map, which only logs a warning. A missing key or wrong type throws inside the try and is
 * logged, but setters already called by then keep their effect on the query.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.autosuggest.impl.SHIAutosuggestController;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancerWithConfiguration;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.SerializationUtils;

public class KeywordAutosuggestQueryEnhancer extends Controller implements ISHIQueryEnhancerWithConfiguration {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(KeywordAutosuggestQueryEnhancer.class);

    private String name = KeywordAutosuggestQueryEnhancer.class.getSimpleName();

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void enhance(SHIQuery query, Map<String, Object> config) {

        // The copy is made by Java serialization, so the query and everything it holds must be
        // Serializable.
        SHIQuery orgiQuery = (SHIQuery) SerializationUtils.clone(query);

        if (config == null) {
            LOGGER.warn(
                            "The config object for method 'KeywordAutosuggestQueryEnhancer.enhance(SHIQuery query, Map<String, Object> config)' is null."
                                            + "Do nothing, just returning!");
            return;
        }

        try {

            SHIFilterQueryContainer lastFilterQueryContainer = null;
            for (String fieldName : ((SHIAutosuggestController.AutosuggestItem) config.get("item")).getFieldNames()) {

                SHIFilterQueryContainer shiFilterQueryContainer = new SHIFilterQueryContainer();

                if ((Boolean) config.get("querySplit")) {
                    String[] queryParts = (String[]) config.get("queryParts");
                    // All parts except the last become filter queries on the unprefixed field
                    // name: with parts red, big, sh only red and big are added, and a single part
                    // adds none.
                    for (int i = 0; i < queryParts.length - 1; i++) {
                        SHIFilterQuery fq = new SHIFilterQuery(fieldName, queryParts[i]);
                        shiFilterQueryContainer.addFilterQueryEntry(fq);
                    }
                }

                // The prefix is added after the filters are built, so the filters use the plain
                // field name and the facet uses the prefixed one.
                fieldName = (String) config.get("autosuggestPrefix") + fieldName;

                query.setFacetPrefix(((SHIAutosuggestController.AutosuggestItem) config.get("item")).getPrefix()
                                .toLowerCase());

                // Only the container from the final field name survives the loop and is added
                // below.
                lastFilterQueryContainer = shiFilterQueryContainer;

                List<String> list = new ArrayList<>();
                list.add(fieldName);

                query.setFacetFields(list);
            }

            if (lastFilterQueryContainer != null) {
                query.addFq(lastFilterQueryContainer);
            }

            query.setFacetMinCount((Integer) config.get("facetMinCount"));

            int facetLimit = (Integer) config.get("maxQueryCountKey");
            // A limit of zero or below leaves the query's facet limit as it was.
            if (facetLimit > 0) {
                query.setFacetLimit(facetLimit);
            }

            return;

        } catch (Exception e) {
            LOGGER.error("Exception in trying to enhance KeywordAutosuggestQueryEnhancer.enhance(...) method.", e);
            query = orgiQuery;
            return;
        }

    }

    /**
     * Enhance query without config;
     * 
     * @param query
     */
    @Override
    public void enhance(SHIQuery query) {
        enhance(query, null);
    }

}
