package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

/**
 * Adds the configured raw filter queries to a query, unless the user supplied a request parameter
 * listed under AVOID_ON_PARAM.
 */
public class ConfiguredFilterQueryEnhancer extends Controller  implements ISHIQueryEnhancer{
    /** the logger */
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ConfiguredFilterQueryEnhancer.class);
    private String name = "ConfiguredFilterQueryEnhancer";
    private String propertyPrefix = "com.seldetia.solrbrowser.configuredqueryenhancer.";



    @Override
    public void enhance(SHIQuery query) {

        // check if a param is provided by the user that invalidates this enhancer
        // multiple params can be provided
        String[] avoidOnParams = getConfiguration().getStringArray(getPropertyPrefix() + "AVOID_ON_PARAM");
        if(avoidOnParams != null && avoidOnParams.length > 0){
            for (int i = 0; i < avoidOnParams.length; i++) {
                // Any single non-empty avoid parameter is enough to skip the whole enhancer.
                if(!StringUtil.isNullOrEmpty(super.getParam(avoidOnParams[i]))){
                    return;
                }
            }
        }

        // get the fq's to add
        String[] filterQueries = getConfiguration().getStringArray(getPropertyPrefix() + "FILTER_QUERIES");
        if (filterQueries == null || filterQueries.length < 1) {
            LOGGER.info("no filter queries configured");
            return;
        }

        // create the fq container that holds all queries
        SHIFilterQueryContainer fqContainer = new SHIFilterQueryContainer();
        // foreach fq in the configuration, add it to the container to logically connect the query clauses
        // note, one fq can hold multiple query clauses concatenated by ORs and ANDs or negated clauses
        for (String fq : filterQueries) {
            // Empty configured entries are dropped, so a list holding only blanks adds nothing.
            if (!StringUtil.isNullOrEmpty(fq)) {
                // No field and no value are given; the clause is carried as a raw filter query
                // string.
                SHIFilterQuery filterQuery = new SHIFilterQuery(null, null);
                filterQuery.setRawFilterQuery(fq);
                fqContainer.addFilterQueryEntry(filterQuery);
            }
        }

        // check if there is at least one fq container entry
        if (fqContainer.getFilterQueryEntries().size() < 1) {
            return;
        }

        // All configured filter queries go into one container, so they are added as one unit.
        query.addFq(fqContainer);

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
    public void setPropertyPrefix(String prefix) {
        propertyPrefix = prefix;

        // Keeps the prefix ending in a dot so that the property keys built from it stay well
        // formed. A null prefix is stored as null.
        if (propertyPrefix != null && !propertyPrefix.endsWith(".")) {
            propertyPrefix += ".";
        }
    }
}
