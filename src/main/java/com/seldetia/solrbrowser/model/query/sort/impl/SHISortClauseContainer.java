/*
 * Holds the ordered list of sort clauses for a query and renders them as one comma-separated
 * string. Clauses can be added and removed by index, or the whole list can be swapped. The list is
 * kept as given, so callers that pass or fetch it share the same instance.
 */
package com.seldetia.solrbrowser.model.query.sort.impl;

import com.seldetia.solrbrowser.model.query.sort.ISHISortClause;
import com.seldetia.solrbrowser.util.impl.SHIListUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * class to store sort instances of a query
 * 
 */
public class SHISortClauseContainer implements Serializable {

    private static final long   serialVersionUID = 1542474833637060010L;
    private List<ISHISortClause> sortClauseEntries;

    public SHISortClauseContainer() {
        sortClauseEntries = new ArrayList<ISHISortClause>();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes on either side are seen
     * by both.
     */
    public SHISortClauseContainer(List<ISHISortClause> sortClauseEntries) {
        this.sortClauseEntries = sortClauseEntries;
    }

    /**
     * Starts a new list that holds just the given clause.
     */
    public SHISortClauseContainer(SHISortClause sortClauseObject) {
        sortClauseEntries = new ArrayList<ISHISortClause>();
        sortClauseEntries.add(sortClauseObject);
    }

    public boolean addSortClauseEntry(ISHISortClause fq) {
        return sortClauseEntries.add(fq);
    }

     /**
      * Removes by position and shifts later clauses down; an index outside the list throws
      * IndexOutOfBoundsException.
      */
     public void removeSortClauseEntry(int index) {
    	 sortClauseEntries.remove(index);
     }
     
    public List<ISHISortClause> getSortClauseEntries() {
        return sortClauseEntries;
    }

    /**
     * Replaces the whole sort list.
     */
    public void setFilterQueryEntries(List<ISHISortClause> sortClauseEntries) {
        this.sortClauseEntries = sortClauseEntries;
    }
    
    @Override
    public String toString() {
        // Returns null, not an empty string, when SHIListUtil.isNullOrEmpty reports the list.
        if (SHIListUtil.isNullOrEmpty(sortClauseEntries)) {
            return null;
        }
        StringBuilder ret = new StringBuilder();
        // Joins each clause's toString in list order; clauses rendering as A and B give "A, B".
        for (ISHISortClause sortClause : sortClauseEntries) {
            if (ret.length() > 0) {
                ret.append(", ");
            }
            ret.append(sortClause.toString());
        }
        return ret.toString();
    }

}
