/*
 * Holds one sort instruction as two plain strings. The enum constructor turns the order into text
 * once, the setters take any string unchecked, and toString joins the field and the order with a
 * single space.
 */
package com.seldetia.solrbrowser.model.query.sort.impl;

import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.query.sort.ISHISortClause;

import java.io.Serializable;

/**
 * 
 * One sort instruction of a query: a field and its order ("asc" or "desc").
 * 
 */
public class SHISortClause implements ISHISortClause, Serializable {

    private static final long serialVersionUID = -4383265028745812635L;

    private String sortField;
    private String sortOrder;

    public SHISortClause() {
    }

    public SHISortClause(String sortField, SHIQueryType.SortOrder sortOrder) {
        this.sortField = sortField;
        // The order is kept as the enum's toString text, so getSortOrder returns that text; a null
        // sortOrder throws NullPointerException here.
        this.sortOrder = sortOrder.toString();
    }

    @Override
    public String getSortField() {
        return sortField;
    }

    @Override
    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    @Override
    public String getSortOrder() {
        return sortOrder;
    }

    @Override
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Solr sort syntax, e.g. "title asc".
     */
    @Override
    public String toString() {
        // An unset field or order prints as "null", e.g. "null asc".
        return sortField + " " + sortOrder;
    }
}
