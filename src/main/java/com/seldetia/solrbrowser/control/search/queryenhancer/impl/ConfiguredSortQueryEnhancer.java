/*
 * Applies a configured list of sort fields and orders to a query. On the first enhance call it
 * reads two parallel lists, fields and orders, from the configuration provider under the property
 * prefix and keeps them for later calls, so setConfig must come before that call. For each index,
 * a non-blank field with a non-blank order becomes a sort clause. If the query already sorts by
 * that field, the clause is passed to setSort; otherwise it is appended with addSortClause.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.query.sort.ISHISortClause;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClauseContainer;
import com.seldetia.solrbrowser.util.impl.SHIListUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConfiguredSortQueryEnhancer implements ISHIQueryEnhancer{


    private IConfigurationServiceProvider config;

    private String propertyPrefix = "";

    private List<String> configuredFields = null;
    private List<String> configuredOrders = null;

    @Override
    public void enhance(SHIQuery query) {

        // The lists are cached only once fields comes back non-null; while it is null, both lists
        // are read again on every call. Changing the prefix after they are cached does not reload
        // them.
        if(configuredFields == null) {
            // the configuration is loaded lazily on first use
            configuredFields = config.getListEntry(propertyPrefix, PropertieEntry.CONFIGURED_SORT_ENHANCER_FIELD);
            configuredOrders = config.getListEntry(propertyPrefix, PropertieEntry.CONFIGURED_SORT_ENHANCER_ORDER);
        }

        // nothing configured
        if(SHIListUtil.isNullOrEmpty(configuredFields) || SHIListUtil.isNullOrEmpty(configuredOrders) ){
            return;
        }


        // get the current sort clausure container
        SHISortClauseContainer shiSortClauseContainer = query.getSort();

        // Orders are read by the same index as fields, so the orders list must be at least as long
        // as the fields list, or get(i) throws.
        for (int i = 0; i < configuredFields.size(); i++) {

            // The existing-clause lookup compares field names with equals, so the match is exact
            // and case-sensitive.
            String configuredField = configuredFields.get(i);

            // check for an existing clause
            ISHISortClause existingSortClause = shiSortClauseContainer.getSortClauseEntries().stream().
                    filter(p -> p.getSortField().equals(configuredField)).findFirst().orElse(null);


            // The order text is lower-cased before SortOrder.valueOf, so it must then equal a
            // constant name exactly; any other text makes valueOf throw IllegalArgumentException.
            if(StringUtils.isNotBlank(configuredFields.get(i)) && StringUtils.isNotBlank(configuredOrders.get(i))) {

                // set the sort if the field is already sorted, otherwise add the clause
                if (existingSortClause != null) {
                    query.setSort(new SHISortClause(configuredFields.get(i), SHIQueryType.SortOrder.valueOf(configuredOrders.get(i).toLowerCase())));
                } else {
                    query.addSortClause(new SHISortClause(configuredFields.get(i), SHIQueryType.SortOrder.valueOf(configuredOrders.get(i).toLowerCase())));
                }
            }

        }
    }



    @Override
    public String getName() {
        // getName returns null and setName ignores its argument, so this enhancer never reports a
        // name.
        return null;
    }

    @Override
    public void setName(String name) {

    }

    public IConfigurationServiceProvider getConfig() {
        return config;
    }

    public void setConfig(IConfigurationServiceProvider config) {
        this.config = config;
    }



    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }
}
