/*
 * Widens the main query with fuzzy variants of its terms over configured fields, keeping the
 * original query text as the first alternative. The fuzzy fields, the factor and the minimum term
 * length all come from configuration under the prefix.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.search.queryenhancer.ASHIQueryEnhancer;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FuzzyQueryEnhancer extends ASHIQueryEnhancer implements ISHIQueryEnhancer {
    
    @Override
    public void enhance(SHIQuery in) {
        String searchTerms = in.getQ();
        // Splits on single whitespace or comma characters, so a run of separators yields empty
        // tokens; minLength filters those out whenever it is above zero.
        String[] terms = searchTerms.split("\\s|,");
        List<String> fuzzyFields = getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.SEARCH_ENHANCER_FUZZY_FIELDS);
        String fuzzyFactor = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.SEARCH_ENHANCER_FUZZY_FACTOR);
        String fuzzyQuery = "";
        int minLength = getConfiguration().getIntEntry(getPropertyPrefix(), PropertieEntry.SEARCH_ENHANCER_FUZZY_MINLENGTH);
        String fuzzyQueryPart = "";
        for (String term : terms) {
            if (minLength <= term.length()) {
                fuzzyQueryPart = "";
                for (String field : fuzzyFields) {
                    fuzzyQueryPart += " OR " + field + ":" + term + "~" + fuzzyFactor;
                }
                // Example: q "foo ba", fields title and body, factor 0.7 and minLength 3; "foo"
                // gives "(title:foo~0.7 OR body:foo~0.7)", and "ba" is skipped.
                fuzzyQuery += " OR " + clearQueryPart(fuzzyQueryPart);
            }
        }
        
        fuzzyQuery = clearQueryPart(fuzzyQuery);
        if (!StringUtils.isEmpty(fuzzyQuery)) {
            // The example ends as "(foo ba) OR ((title:foo~0.7 OR body:foo~0.7))". If no term is
            // long enough, the query text is set back unchanged.
            searchTerms = "(" + searchTerms + ") OR " + fuzzyQuery;
        }
        in.setQ(searchTerms);
    }
    
    /**
     * Removes the first " OR " separator and wraps the rest in parentheses. An empty remainder
     * returns "", so no "()" is produced.
     */
    private String clearQueryPart(String queryPart) {
        queryPart = queryPart.replaceFirst(" OR ", "");
        if (StringUtils.isEmpty(queryPart)) {
            return "";
        }
        queryPart = "(" + queryPart + ")";
        return queryPart;
    }
}
