package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import org.apache.commons.lang.StringUtils;

/**
 * This query enhancer sets the HTTP param "search" to query.q. If query.q is still blank afterwards, it is set to the
 * wildcard "*:*".
 * 
 */
public class MainSearchQueryEnhancer extends Controller implements ISHIQueryEnhancer {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(MainSearchQueryEnhancer.class);
    private String name = MainSearchQueryEnhancer.class.getSimpleName();

    public MainSearchQueryEnhancer() {
    }

    public MainSearchQueryEnhancer(String name) {
        this.name = name;
    }

    @Override
    public void enhance(SHIQuery query) {
        String paramQuery = getParam("search");
        // isNotEmpty lets a whitespace-only search through; the blank check below then replaces it
        // with match-all.
        if (StringUtils.isNotEmpty(paramQuery)) {
            query.setQ(paramQuery);
        }

        // final sanity check of the query, in case the search param is not set - the query is then filled with *:*
        if (StringUtils.isBlank(query.getQ())) {
            // This runs whether or not a search param was given, so a blank q from an earlier step
            // is also replaced.
            query.setQ("*:*");
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
