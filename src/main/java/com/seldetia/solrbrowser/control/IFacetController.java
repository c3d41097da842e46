package com.seldetia.solrbrowser.control;

import com.seldetia.solrbrowser.model.query.facet.SHIFacet;
import com.seldetia.solrbrowser.model.query.facet.SHIRangesFacet;

import java.util.List;
import java.util.Map;

/**
 * Basic interface for controller display face and limiting facets own their facet list.
 * @see SHIFacetWrapper
 *
 */
public interface IFacetController {

    /**
     * Looks up a date facet by its field key.
     */
    SHIFacet getFacetDate(String key);

    List<SHIFacet> getFacetDates();

    SHIFacet getFacetField(String key);

    List<SHIFacet> getFacetFields();

    /**
     * Range facets come from SHIRangesFacet, kept apart from field and date facets.
     */
    List<SHIRangesFacet> getFacetRanges();

    /**
     * Maps each facet query to its hit count.
     */
    Map<String, Integer> getFacetQuery();

    /**
     * Delivers all facets which have been selected.
     *
     * @return Facet-array.
     */
    List<SHIFacet> getLimitingFacets();

}
