/*
 * Restricts results with a filter query on aliasChain that ranges from the empty string to an open
 * upper bound. In Solr range syntax this matches documents that have any value in that field.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.SHIQueryUtil;

public class HasAliasChainQueryEnhancer implements ISHIQueryEnhancer {
    
    @Override
    public void enhance(SHIQuery in) {
        SHIQueryUtil.addFilterQuery(in, "aliasChain:[\"\" TO *]");
    }

    @Override
    public String getName() {
        return getClass().getName();
    }

    @Override
    public void setName(String in) {

    }

}
