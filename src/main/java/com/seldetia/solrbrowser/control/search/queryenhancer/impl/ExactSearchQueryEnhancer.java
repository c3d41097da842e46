package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

/**
 * <p>
 * If the request param "exactsearch" is "on", this class searches the search term in the configured exact search
 * field.
 * 
 *
 */
public class ExactSearchQueryEnhancer extends Controller implements ISHIQueryEnhancer {

    /** The name */
    private String name = "exactSearchQueryEnhancer";

    /** Property prefix */
    private String propertyPrefix = "com.seldetia.solrbrowser.control.enhancer.";

    /**
     * Simple constructor with default name.
     */
    public ExactSearchQueryEnhancer() {
    }

    /**
     * Simple constructor with name.
     * 
     * @param name
     *            the name of the enhancer instance
     */
    public ExactSearchQueryEnhancer(String name) {
        this.name = name;
    }

    @Override
    public void enhance(SHIQuery query) {
        // The comparison with "on" ignores case; any other value leaves the query unchanged.
        if (super.getParam("exactsearch") != null && super.getParam("exactsearch").equalsIgnoreCase("on")) {
            String searchTerm = "";
            if (super.getParam("search") != null) {
                searchTerm = super.getParam("search");
            }
            String queryField =
                    getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.EXACT_SEARCH_QUERY_FIELD);
            // The search term goes in unescaped and grouped, so every word is bound to the field; a missing
            // search parameter gives "field:()". If the field is not configured, the string "null" may become
            // the field name.
            query.setQ(queryField + ":(" + searchTerm + ")");
        }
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
    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    @Override
    public void setPropertyPrefix(String propertyPrefix) {
        // A null or empty prefix falls back to the default, and the prefix always ends with a dot.
        if (StringUtil.isNullOrEmpty(propertyPrefix)) {
            propertyPrefix = "com.seldetia.solrbrowser.control.enhancer.";
        }
        if (!propertyPrefix.endsWith(".")) {
            propertyPrefix += ".";
        }
        this.propertyPrefix = propertyPrefix;
    }

}
