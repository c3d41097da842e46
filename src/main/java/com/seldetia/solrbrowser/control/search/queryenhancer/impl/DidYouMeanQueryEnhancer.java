/*
 * Turns on spellchecking for the raw "search" request parameter. When it is non-empty and not
 * exactly *:*, the query gets spellcheck=on and spellcheck.q set to that text, whatever q holds by
 * then.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import org.apache.commons.lang.StringUtils;

public class DidYouMeanQueryEnhancer extends Controller implements ISHIQueryEnhancer {

    private String name = "DidYouMeanQueryEnhancer";

    public DidYouMeanQueryEnhancer() {
    }

    public DidYouMeanQueryEnhancer(String name) {
        this.name = name;
    }

    @Override
    public void enhance(SHIQuery query) {
        String paramQuery = getParam("search");
        // contentEquals compares exact text, so a padded " *:* " still enables spellcheck.
        if (StringUtils.isNotEmpty(paramQuery) && !"*:*".contentEquals(paramQuery)) {
            query.addParam("spellcheck", "on");
            query.addParam("spellcheck.q", paramQuery);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

}
