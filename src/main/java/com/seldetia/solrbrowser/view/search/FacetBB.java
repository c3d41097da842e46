package com.seldetia.solrbrowser.view.search;

import com.seldetia.solrbrowser.control.IFacetController;
import com.seldetia.solrbrowser.model.query.facet.SHIFacet;

import java.util.List;

/**
 * Backing bean for the facet field controller
 */
public class FacetBB {

    public IFacetController facetController; // the facet field controller

    /**
     * returns a list of all available facet fields with values
     * @return list of available facet fields
     */
    public List<SHIFacet> getFacetFields() {
        return facetController.getFacetFields();
    }

    /**
     * returns one facet field by name
     * @param fieldName name of the facet field
     * @return the facet field of the given name
     */
    public SHIFacet getFacetField(String fieldName) { 
        // Delegates the lookup by name to the controller; the result for an unknown name is up to
        // the controller.
        return facetController.getFacetField(fieldName);
    }

    /**
     * Sets the controller
     * @param facetController the facet field controller
     */
    public void setFacetController(IFacetController facetController) {
        // Injected; every getter dereferences it, so it must be set first.
        this.facetController = facetController;
    }   
}
