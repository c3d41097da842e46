/*
 * Contract for one sort instruction: a field name and an order string, both readable and
 * replaceable.
 */
package com.seldetia.solrbrowser.model.query.sort;

/**
 * 
 * Sort instance for a query
 * 
 */
public interface ISHISortClause {

    public String getSortField();

    public void setSortField(String sortField);

    public String getSortOrder();

    public void setSortOrder(String sortOrder);
}
