package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * This class prepares the search query for an IntelligentSearchProcessor. According to several parameters and the
 * IntelligentSearch response it adds an exclude or include clause to the query
 * 
 *
 */
public class ExcludeIntelligentSearchQueryEnhancer extends Controller implements ISHIQueryEnhancer {

    /** The name */
    private String name = "ExcludeIntelligentSearchQueryEnhancer";

    /**
     * Simple empty constructor.
     */
    public ExcludeIntelligentSearchQueryEnhancer() {
    }

    /**
     * Simple constructor with name.
     * 
     * @param name
     *            the enhancer name
     */
    public ExcludeIntelligentSearchQueryEnhancer(String name) {
        this.name = name;
    }

    @Override
    public void enhance(SHIQuery query) {
        // Without an intelligent search response the query is left unchanged.
        if (super.getIntelligentSearchResponse() != null) {
            String topHitIds = getTopHitIds(super.getIntelligentSearchResponse().getResults());
            if (!StringUtil.isNullOrEmpty(topHitIds)) {
                // The ids come from getTopHitIds, which joins them with commas.
                String[] topHitFqs = topHitIds.split(",");
                // When treeQuery is set, the top hits are OR-ed into the main query. When it is
                // absent, they are excluded instead. When it is present but not "true", nothing
                // happens.
                if (!StringUtil.isNullOrEmpty(getParam("treeQuery"))) {
                    if (getParam("treeQuery").equalsIgnoreCase("true")) {
                        String newQueryParams = "id:(";
                        for (int i = 0; i < topHitFqs.length; i++) {
                            newQueryParams += topHitFqs[i];
                            if (i < topHitFqs.length - 1) {
                                newQueryParams += " OR ";
                            }
                        }
                        newQueryParams += ")";
                        // Example: q "foo" with ids 1 and 2 becomes "(foo) OR id:(1 OR 2)". An
                        // empty q becomes "id:(1 OR 2)" on its own.
                        if (StringUtils.isEmpty(query.getQ())) {
                            query.setQ(newQueryParams);
                        } else {
                            query.setQ("(" + query.getQ() + ") OR " + newQueryParams);
                        }
                    }
                } else {
                    // An exclude query that is already set is kept, so repeated calls do not
                    // replace it. Example: ids 1 and 2 give "-id:(1 OR 2)".
                    if (StringUtils.isEmpty(query.getIdsExcludeQuery())) {

                        String topHitIdsExcludeQuery = "-id:(";
                        for (int i = 0; i < topHitFqs.length; i++) {
                            topHitIdsExcludeQuery += topHitFqs[i];
                            if (i < topHitFqs.length - 1) {
                                topHitIdsExcludeQuery += " OR ";
                            }
                        }
                        topHitIdsExcludeQuery += ")";
                        query.setIdsExcludeQuery(topHitIdsExcludeQuery);
                    }
                }
            }
        }
    }

    /**
     * This method collects the ids of the given hits, comma separated, in order to exclude or include them in the
     * query
     * 
     * @param response
     *            the response
     * @return the top hits for current query
     */
    protected String getTopHitIds(SHIQueryResults response) {
        String topHitIds = "";
        if (response != null) {
            for (int i = 0; i < response.getHits().size(); i++) {
                // A hit without an id value contributes whatever getFirstValue returns for it,
                // concatenated into the list.
                topHitIds += response.getHits().get(i).getFirstValue("id");

                if (i != response.getHits().size() - 1) {
                    topHitIds += ",";
                }
            }
        }
        // An empty string is returned for a null response or no hits, and the caller then does
        // nothing.
        return topHitIds;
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
