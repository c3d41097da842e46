/*
 * Facet kinds; SHIFacetQuery writes them lowercased as "terms" or "query".
 */
package com.seldetia.solrbrowser.model.query;

public enum FacetType {
    TERMS,
    QUERY
}
