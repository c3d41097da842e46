/*
 * Turns a checkbox-tree selection carried in a request parameter into one OR filter-query
 * container on the aliasChain field, and replaces the query's filter queries with it. Selected
 * values are separated by "@@", and values with a leading "-" are exclusions. Exclusions do not
 * become entries of their own. Each one is appended as a clause to the last positive entry's value
 * and exempts the positive values that contain it.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.ISHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;

import java.util.ArrayList;
import java.util.List;

public class FilterQueryEnhancer extends Controller implements ISHIQueryEnhancer {
    
    private String name = "FilterQueryEnhancer";
    private String fqPrefix = "";
    private String aliasChain = "aliasChain";
    
    public FilterQueryEnhancer() {
        super();
    }
    
    @Override
    public void setName(String in) {
        name = in;
    }
    
    public FilterQueryEnhancer(String name) {
        super();
        this.name = name;
    }
    
    @Override
    public void enhance(SHIQuery in) {
        // The prefix is read again from configuration on every call, so a value given to
        // setFqPrefix is overwritten before it is used.
        fqPrefix = getConfiguration().getString("checkboxTree.name");
        SHIFilterQueryContainer newContainer = new SHIFilterQueryContainer();
        newContainer.setOperator(SHIQueryType.QueryOperator.OR);
        String filterQueryParam = getParam(fqPrefix + "_fqs");
        if (null != filterQueryParam && !filterQueryParam.equals("")) {
            // Example: "a@@-b@@ab" gives the positive values a and ab and the exclusion "
            // -aliasChain:b".
            String[] paramArray = filterQueryParam.split("@@");
            List<String> notArray = new ArrayList<String>();
            for (int i = 0; i < paramArray.length; i++) {
                if (paramArray[i].startsWith("-")) {
                    notArray.add(" -" + aliasChain + ":" + paramArray[i].substring(1));
                } else {
                    SHIFilterQuery filterQuery = new SHIFilterQuery(aliasChain, paramArray[i]);
                    newContainer.addFilterQueryEntry(filterQuery);
                }
            }
            // If every value was an exclusion, there is no last entry to attach them to, so the
            // query is left with its existing filters.
            if (newContainer.getFilterQueryEntries().isEmpty()) {
                return;
            }
            SHIFilterQuery lastFilterQuery = (SHIFilterQuery)newContainer.getFilterQueryEntries().get(newContainer.getFilterQueryEntries().size() - 1);
            String fqQuery = lastFilterQuery.getFqValue();
            for (String notQuery : notArray) {
                // Drops the leading " -" and reopens the clause as " -(", e.g. " -(aliasChain:b".
                String correctNotQuery = " -(" + notQuery.substring(2);
                for (ISHIFilterQuery actFq : newContainer.getFilterQueryEntries()) {
                    SHIFilterQuery fq = (SHIFilterQuery)actFq;
                    // Every entry built above uses the aliasChain field, so each positive value is
                    // tested; in the example "ab" contains "b" and adds " AND -aliasChain:ab".
                    if ("aliasChain".equals(fq.getFqField())) {
                        if (fq.getFqValue().contains(notQuery.replace(" -aliasChain:", ""))) {
                            correctNotQuery += " AND -aliasChain:" + fq.getFqValue();
                        }
                    }
                }
                correctNotQuery += ")";
                fqQuery += correctNotQuery;
            }
            // In the example the last entry's value becomes "ab -(aliasChain:b AND
            // -aliasChain:ab)".
            lastFilterQuery.setFqValue(fqQuery);
            in.setFq(newContainer);
        }
    }
    
    public String getFqPrefix() {
        return fqPrefix;
    }
    
    public void setFqPrefix(String fqPrefix) {
        this.fqPrefix = fqPrefix;
    }
    
    @Override
    public String getName() {
        return name;
    }
}
