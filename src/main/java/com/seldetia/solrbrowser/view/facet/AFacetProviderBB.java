/*
 * Base bean that lists facet values for one configured field by running a facet-only query.
 * isEmpty and length each call getValues, so in this class each of them runs a new search.
 */
package com.seldetia.solrbrowser.view.facet;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.facet.SHIFacet;
import com.seldetia.solrbrowser.util.impl.SHIQueryUtil;
import com.seldetia.solrbrowser.view.facet.item.FacetValueItem;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public abstract class AFacetProviderBB extends Controller {

    private String metaField;

    public String getMetaField() {
        return metaField;
    }

    public void setMetaField(String metaField) {
        this.metaField = metaField;
    }

    /**
     * Builds a query whose only addition is a facet on metaField, then runs it through
     * searchWithoutSave.
     */
    public List<FacetValueItem> getValues() {
        SHIQuery q = new SHIQuery();
        SHIQueryUtil.addFacetField(q,metaField);
        SHIQueryResults results = getSearchController().searchWithoutSave(q);
        if(results == null){
            // A null result yields an empty list instead of an error.
            return Collections.<FacetValueItem>emptyList();
        }
        SHIFacet facet = results.getFacet(metaField);
        // Each facet count is turned into one FacetValueItem, keeping the facet's order.
        return facet.getCounts().stream()
            .map(FacetValueItem::apply)
            .collect(Collectors.toList());
    }

    public boolean isEmpty() {
        return length() == 0;
    }

    public long length() {
        return getValues().size();
    }
}
