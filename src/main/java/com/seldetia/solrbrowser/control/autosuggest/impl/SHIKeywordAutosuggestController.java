/*
 * Limits keyword suggestions to the last "|"-separated segment of a query term. That segment
 * becomes the item's prefix, and the shared config map carries the item and split data into the
 * parent controller's search. Suggestions already present in the raw term are dropped afterwards.
 * Without a queryTerm, the prefix comes from the request parameter, as in the parent.
 */
package com.seldetia.solrbrowser.control.autosuggest.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SHIKeywordAutosuggestController extends SHIAutosuggestController {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHIKeywordAutosuggestController.class);

    @Override
    public List<String> getSuggestions(String parameter,String autosuggestPrefix){
        Map<String,Object> config = new HashMap<String,Object>();
        config.put("parameter", parameter);
        config.put("autosuggestPrefix", autosuggestPrefix);
        return getSuggestions(config);
    }

    public List<String> getSuggestions(Map<String,Object> config){

        AutosuggestItem item = new AutosuggestItem(getConfiguration(), (String)config.get("parameter"));
        String queryTerm = (String)config.get("queryTerm");
        String[] queryParts = null;
        boolean querySplit = false;
        if(queryTerm!=null && !"".equals(queryTerm)){
            if(queryTerm.contains("|")){
                // The -1 limit keeps a trailing empty segment, so "alpha|" yields "" as its last
                // part. That is below the minimum prefix length, so the prefix stays null and the
                // parent falls back to the request parameter.
                queryParts = queryTerm.split("\\|", -1);
                querySplit=true;
            }
        }
        if(queryTerm == null || "".equals(queryTerm)){
            item.setQuery(getParam(item.getParameterName()));
        }
        else{
            if(querySplit){
                item.setQuery(queryParts[queryParts.length-1]);
            }else{
                item.setQuery(queryTerm);
            }
        }
        config.put("item", item);
        config.put("queryParts", queryParts);
        config.put("querySplit", querySplit);
        // The parent re-reads queryTerm, so it gets the extracted prefix instead of the raw
        // "alpha|bet" term.
        config.put("queryTerm", item.getPrefix());
        config.put("facetMinCount", FACETMINCOUNT);
        config.put("maxQueryCountKey", super.getFacetLimit(MAXQUERYCOUNTKEY));
        List<String> results = super.getSuggestions(config);

        // drop suggestions already contained in the split query
        if(querySplit && results!=null){
            Iterator<String> it = results.iterator();
            while (it.hasNext()){
                String resultElem = it.next();
                // This is a substring test on the whole raw term: for "alpha|bet", the suggestion
                // "alpha" is removed.
                if(queryTerm.contains(resultElem)){
                    it.remove();
                }
            }
        }

        return results;
    }
}
