/*
 * Applies a filter set and a sort order, both read from configuration, to each query it enhances.
 * The keys are the property prefix plus ".fq" and ".sort". The prefix defaults to the fully
 * qualified class name, so with no prefix set the keys are that name followed by ".fq" or ".sort".
 * Filters are joined with AND and replace the query's filter container. An empty or unparsable
 * setting leaves the filters or sort unchanged.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;
import com.seldetia.solrbrowser.util.impl.StringUtil;

public class LatestQueryEnhancer extends Controller implements ISHIQueryEnhancer {

    private String name = LatestQueryEnhancer.class.getName();
    private final String PROPERTY_PREFIX = LatestQueryEnhancer.class.getName();
    private String propertyPrefix;

    private final String PROPERTY_SORT = ".sort";
    private final String PROPERTY_FQ = ".fq";

    @Override
    public void enhance(SHIQuery query) {
        SHIFilterQueryContainer fqc = getFilterQueryContainer();
        if (fqc != null && fqc.getFilterQueryEntries().size() > 0) {
            fqc.setOperator(SHIQueryType.QueryOperator.AND);
            query.setFq(fqc);
        }
        SHISortClause sort = getSortClause();
        if (sort != null) {
            query.setSort(sort);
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

    private SHIFilterQueryContainer getFilterQueryContainer() {
        SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
        // Each entry must split on ":" into exactly two parts, so "type:news" becomes field type
        // with value news, while an entry with no colon or with two colons, such as "a:b:c", is
        // skipped.
        String[] fqs = getConfiguration().getStringArray(getPropertyPrefix() + PROPERTY_FQ);
        if (fqs != null && fqs.length > 0) {
            for (String fq : fqs) {
                String[] parts = fq.split(":");
                if (parts.length == 2) {
                    fqc.addFilterQueryEntry(new SHIFilterQuery(parts[0], parts[1]));
                }
            }
        }
        return fqc;
    }

    private SHISortClause getSortClause() {
        String sorting = getConfiguration().getString(getPropertyPrefix() + PROPERTY_SORT, "");
        if (!StringUtil.isNullOrEmpty(sorting, true)) {
            // The value must be a field and a direction separated by one space, such as "date
            // desc"; any other shape, including extra spaces, yields no sort.
            String[] parts = sorting.split(" ");
            if (parts.length == 2 && (parts[1].equalsIgnoreCase("desc") || parts[1].equalsIgnoreCase("asc"))) {
                return new SHISortClause(parts[0], SHIQueryType.SortOrder.valueOf(parts[1]));
            }
        }
        return null;
    }

    @Override
    public String getPropertyPrefix() {
        // The prefix is filled lazily, so a null or blank prefix set through the setter falls back
        // to the class name on the next read.
        if (StringUtil.isNullOrEmpty(propertyPrefix, true)) {
            propertyPrefix = PROPERTY_PREFIX;
        }
        return propertyPrefix;
    }

    @Override
    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

}
