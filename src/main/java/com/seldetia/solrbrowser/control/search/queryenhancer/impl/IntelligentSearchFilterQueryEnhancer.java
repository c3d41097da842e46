/*
 * Copies the filter-query container of the current intelligent search response, reached through
 * the inherited accessors, onto the query. It does so only when a response exists, its results
 * yield a non-empty top-hit id string, and the response carries a container. Otherwise the query
 * is left untouched.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

public class IntelligentSearchFilterQueryEnhancer extends ExcludeIntelligentSearchQueryEnhancer implements ISHIQueryEnhancer {
    private String name = "IntelligentSearchFilterQueryEnhancer";
    
    public IntelligentSearchFilterQueryEnhancer() {
        super();
    }
    
    public IntelligentSearchFilterQueryEnhancer(String name) {
        super();
        this.name = name;
    }
    
    @Override
    public void enhance(SHIQuery in) {
        if (super.getIntelligentSearchResponse() != null) {
            // The id string only gates this step: the filter added is the response's own
            // container, not one built from these ids.
            String topHitIds = super.getTopHitIds(super.getIntelligentSearchResponse().getResults());
            if (!StringUtil.isNullOrEmpty(topHitIds)) {
                SHIFilterQueryContainer fq = super.getIntelligentSearchResponse().getFq();
                if (fq != null) {
                    in.addFq(fq);
                }
            }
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
}
