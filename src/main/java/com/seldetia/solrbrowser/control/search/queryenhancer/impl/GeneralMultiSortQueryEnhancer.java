/*
 * Replaces the query's sort with clauses read from a configured list, each written as an
 * expression followed by "asc" or "desc". Each clause has %QUERY% replaced with the current query
 * text before it is parsed.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClauseContainer;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneralMultiSortQueryEnhancer extends Controller implements ISHIQueryEnhancer {
    
    @Override
    public void enhance(SHIQuery in) {
        if (modelFacade == null) {
            // without a model facade, no sort statements are added
            return;
        }
        SHISortClauseContainer sortClauses = null;
        List<String> sortClauseList = super.getConfiguration().getListEntry(propertyPrefix, PropertieEntry.SEARCH_SORT_CLAUSES);
        // Without a configured list the existing sort is kept. A list whose clauses all fail to
        // match still sets an empty container.
        if (sortClauseList != null && ! sortClauseList.isEmpty()) {
            sortClauses = new SHISortClauseContainer();
            for (String clause : sortClauseList) {
                clause = clause.replace("%QUERY%", in.getQ());
                // A clause that does not match the pattern is skipped without notice.
                Matcher sortParamMatcher = rawSortParamPattern.matcher(clause);
                if (sortParamMatcher.matches()) {
                    // The lowercase order word is passed to SortOrder.valueOf, which throws
                    // IllegalArgumentException unless a constant has exactly that name.
                    sortClauses.addSortClauseEntry(new SHISortClause(sortParamMatcher.group(1), 
                            SHIQueryType.SortOrder.valueOf(sortParamMatcher.group(2))));
                }
            }
        }
        
        if (sortClauses != null) {
            in.setSort(sortClauses);
        }
    }
    
    @Override
    public String getName() {
        // The name is always null, and setName discards its argument.
        return null;
    }
    
    @Override
    public void setName(String in) {
    }
    
    /**
     * The greedy first group takes everything before the final space, e.g. "score desc" gives
     * "score" and "desc".
     */
    private static final Pattern rawSortParamPattern = Pattern.compile("^(.+) (asc|desc)$");
    
}
