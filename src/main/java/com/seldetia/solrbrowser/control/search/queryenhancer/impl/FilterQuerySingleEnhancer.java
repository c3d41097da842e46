/*
 * Collapses the query's filter-query containers into a single AND container and replaces the
 * query's filters with it. Each non-empty container becomes one nested entry, and empty containers
 * are dropped.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;

import java.util.List;

public class FilterQuerySingleEnhancer extends Controller implements ISHIQueryEnhancer {
    
    private String name = "FilterQuerySingleEnhancer";
    
    public FilterQuerySingleEnhancer() {
        super();
    }
    
    public FilterQuerySingleEnhancer(String name) {
        super();
        this.name = name;
    }
    
    @Override
    public void enhance(SHIQuery in) {
        SHIFilterQueryContainer newContainer = new SHIFilterQueryContainer();
        newContainer.setOperator(SHIQueryType.QueryOperator.AND);
        List<SHIFilterQueryContainer> fqcList = in.getFq();
        for (SHIFilterQueryContainer actFqc : fqcList) {
            if (!actFqc.getFilterQueryEntries().isEmpty()) {
                newContainer.addFilterQueryEntry(actFqc);
            }
        }
        // If every container was empty, the query is still given this one container, and it has no
        // entries.
        in.setFq(newContainer);
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public void setName(String name) {
        this.name = name;
    }
}
