package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClauseContainer;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Locale;

public class ParamSortQueryEnhancer extends Controller implements ISHIQueryEnhancer {
    
    private String name = getClass().getName();
    
    public void enhance( SHIQuery query ) {
        // get query parameters
        String sortParam = getParam("sort"); //$NON-NLS-1$
        
        if (!StringUtil.isNullOrEmpty(sortParam)) {
            // Sorts are separated by a comma plus at least one whitespace; "a,b" stays one entry.
            String[] sorts = sortParam.split(",\\s+"); //$NON-NLS-1$
            SHISortClauseContainer scc = new SHISortClauseContainer();
            for (String sSort : sorts) {
                // a field without direction is sorted desc
                if (!StringUtil.isNullOrEmpty(sSort) && !sSort.contains(" ")) {
                    // adding field name to query sort parameters
                    scc.addSortClauseEntry(new SHISortClause(sSort, SHIQueryType.SortOrder.desc));
                } else if (!StringUtil.isNullOrEmpty(sSort) && sSort.contains(" ")) {
                    String[] parts = sSort.trim().split("\\s+");
                    // The direction is matched against the SortOrder constants ignoring case, such as desc;
                    // a field left without direction is sorted desc.
                    SHIQueryType.SortOrder order = parts.length > 1
                            ? SHIQueryType.SortOrder.valueOf(parts[1].toLowerCase(Locale.ROOT))
                            : SHIQueryType.SortOrder.desc;
                    scc.addSortClauseEntry(new SHISortClause(parts[0], order));
                }              
            }
            // The container holds every entry, bare fields included.
            query.setSort(scc);
        }
        
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public void setName( String name ) {
        this.name = name;        
    }
    
}
