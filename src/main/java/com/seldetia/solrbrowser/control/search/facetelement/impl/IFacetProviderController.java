package com.seldetia.solrbrowser.control.search.facetelement.impl;

import com.seldetia.solrbrowser.model.search.facetelement.impl.FacetOptionDisplayItem;

import java.util.Set;

/**
 * responsible for conveying facet options to the possibility to set them
 */
public interface IFacetProviderController {
    /**
     * @return set of available facet options
     */
    public Set<FacetOptionDisplayItem> getFacetOptions();

    /**
     * @return set of selected facet options
     */
    public Set<FacetOptionDisplayItem> getSelectedOptions();
}
