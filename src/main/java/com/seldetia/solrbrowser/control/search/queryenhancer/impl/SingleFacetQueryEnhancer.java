/*
 * Adds one configured facet field to a query's facet fields. enhance reads the field name under
 * the controller's property prefix plus a fixed key; a null or empty value leaves the query
 * untouched.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;

public class SingleFacetQueryEnhancer extends Controller implements ISHIQueryEnhancer {
    
    private String name;
    
    public SingleFacetQueryEnhancer () {
        name = SingleFacetQueryEnhancer.class.getSimpleName();
    }
    
    public SingleFacetQueryEnhancer (String name) {
        this.name = name;
    }
    
    @Override
    public void enhance(SHIQuery query) {
        String facetfield = getConfiguration().getString( getPropertyPrefix() + ".com.seldetia.solrbrowser.query.enhancer.singlefacet.field" );
        if( ! StringUtil.isNullOrEmpty( facetfield ) ) {
            
            List<String> facets = query.getFacetFields();
            
            // This appends to the list returned by getFacetFields itself, so that list must be
            // modifiable; setFacetFields then stores the same list back.
            facets.add( facetfield );
            
            query.setFacetFields( facets );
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
