package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.core.collection.impl.SHIListConfig;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

/**
 * Enhances the query with the pagination parameter for the backend search call.
 * When the sublistStart parameter is used the user clicked on a specific page within the search result list - the page
 * that should be displayed is determined by the sublistStart parameter. However, the backend search call should always
 * return complete chunks of results, ie. the complete page - so the start parameter needs to be set to a valid chunk
 * position - defined by the SHIListConfig rule set.
 * 
 * Note: Don't mix up "start" of search call with "sublistStart" of list config!
 * 
 */
public class LazyPagingQueryEnhancer extends Controller implements ISHIQueryEnhancer {

    private SHIListConfig listConfig;

    /**
     * {@inheritDoc}
     */
    @Override
    public void enhance(SHIQuery query) {

        String sublistStart = getParam("sublistStart");

        // Only a numeric sublistStart moves the start; otherwise start stays as it was.
        if (StringUtil.isNumber(sublistStart)) {

            // listConfig must be injected first, and a chunk size of zero divides by zero here.
            long chunkSize = listConfig.getChunkSize();
            // The long division already truncates, so floor changes nothing: with chunkSize 50,
            // sublistStart 120 gives start 100.
            query.setStart(
                            (int) (Math.floor(Integer.parseInt(sublistStart) / chunkSize) *
                                            chunkSize));
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setName(String name) {
        // do nothing
    }

    public SHIListConfig getListConfig() {
        return listConfig;
    }

    public void setListConfig(SHIListConfig listConfig) {
        this.listConfig = listConfig;
    }
}
