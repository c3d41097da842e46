/*
 * Broadens the main query with the documents found by the current intelligent search. It does
 * nothing for the match-all query "*:*", without a model facade, or when the include flag is
 * false, which is its default. It also does nothing when the current response has no hits.
 * Otherwise the src values of the hits are ORed onto the original query, and mm and q.op
 * parameters are added.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.intelligentsearch.IntelligentSearchResponse;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.StringUtil;

public class IncludeIntelligentSearchQueryEnhancer implements ISHIQueryEnhancer {
    private String name;
    
    private IModelFacadeRead modelFacade;
    
    public IModelFacadeRead getModelFacade() {
        return modelFacade;
    }
    
    public void setModelFacade(IModelFacadeRead modelFacade) {
        this.modelFacade = modelFacade;
    }
    
    @Override
    public void enhance(SHIQuery in) {
        if (in.getQ().equals("*:*") || getModelFacade() == null) {
            return;
        }
        
        boolean incIntHits = getModelFacade().getConfiguration().getBoolean("com.seldetia.solrbrowser.control.search.include.int.hits",
                false);
        IntelligentSearchResponse isResponse = getModelFacade().getCurrentIntelligentSearchResponse();
        SHIQueryResults isResults = null;
        if (null != isResponse) {
            isResults = isResponse.getResults();
        }
        if (!incIntHits || isResults == null || isResults.getHits() == null || isResults.getHitCount() == 0) {
            return;
        }
        
        String newQ = "(" + in.getQ() + ") OR (";
        for (SHIHitItem item : isResults.getHits()) {
            newQ += "src:" + item.getFieldValue("src").toString() + " OR ";
        }
        // Cuts off the trailing " OR " (four characters). Example: q "foo" with hits whose src
        // values are 1 and 2 gives "(foo) OR (src:1 OR src:2)".
        newQ = newQ.substring(0, newQ.length() - 4) + ")";
        in.addParam("mm", "0%");
        in.addParam("q.op", "AND");
        in.setQ(newQ);
    }
    
    @Override
    public String getName() {
        // The name is filled lazily: setName(null) stores the fully qualified class name, so
        // getName never returns null.
        if (StringUtil.isNullOrEmpty(name, true)) { // default if not set
            setName(null);
        }
        return name;
    }
    
    @Override
    public void setName(String in) {
        this.name = StringUtil.isNullOrEmpty(in, true) ? IncludeIntelligentSearchQueryEnhancer.class.getName() : in;
    }
    
    /**
     * The property prefix is the name itself, which by default is the class name.
     */
    public String getPropertyPrefix() {
        return getName();
    }
    
}
