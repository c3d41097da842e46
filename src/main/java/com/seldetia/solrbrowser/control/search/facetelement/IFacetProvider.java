package com.seldetia.solrbrowser.control.search.facetelement;

import com.seldetia.solrbrowser.model.query.SHIQueryResults;

/**
 * providing the most actual result response
 */
public interface IFacetProvider {

    /**
     * Returns the latest response from which facets are read.
     */
    SHIQueryResults getCurrentResponse();
}
