/*
 * Facet provider that caches its first getValues result per instance, so later calls, including
 * isEmpty and length, skip the search.
 */
package com.seldetia.solrbrowser.view.facet;

import com.seldetia.solrbrowser.view.facet.item.FacetValueItem;

import java.util.List;

public class SimpleFacetProviderBB extends AFacetProviderBB {

    private List<FacetValueItem> values;

    public List<FacetValueItem> getValues() {
        // The parent never returns null, so even an empty list is cached.
        if(values == null) {
            values = super.getValues();
        }
        return values;
    }
}
