/*
 * Builds a field query from a configuration map and writes it, along with row count, start and
 * optional sort, into the given query. The single-argument enhance passes a null map, which leaves
 * the query untouched. The map must hold "queriedField" and "queryKeyWord" as strings, "maxRows"
 * as an Integer and "sortClause" as an SHISortClause or null. A missing "maxRows" or a wrong type
 * throws before any setter runs, so the catch logs it and the query stays as it was.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancerWithConfiguration;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * Generate a query string for looking into a field which consists of multi values.
 *
 */
public class KeySearchQueryEnhancer extends Controller implements ISHIQueryEnhancerWithConfiguration {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(KeySearchQueryEnhancer.class);

    private String name = KeySearchQueryEnhancer.class.getSimpleName();

    @Override
    public void enhance(SHIQuery query) {
        enhance(query, null);

    }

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

        if (config == null) {
            return;
        }

        try {
            String queriedField = (String) config.get("queriedField");
            String queryKeyWord = (String) config.get("queryKeyWord");
            int maxRows = (Integer) config.get("maxRows");
            SHISortClause sortClause = (SHISortClause) config.get("sortClause");
            // A blank keyword matches any value in the field: field tags gives tags:*, while
            // keyword red gives tags:"red" as a quoted phrase.
            if (StringUtils.isBlank(queryKeyWord)) {
                query.setQ(queriedField + ":*");
            } else {
                query.setQ(queriedField + ":\"" + queryKeyWord + "\"");
            }

            query.setRows(maxRows);

            // always start at 0.
            query.setStart(0);
            if (null != sortClause) {
                query.setSort(sortClause);
            }

            return;

        } catch (Exception e) {
            LOGGER.error("Exception while casting the config objects (" + config
                            + ") to its type. Please provide a valid config object (in from of Map<String, Object>)! Just returning the raw query... ");
            return;
        }

    }

}
