/*
 * Prepends a Solr local-params block, built from a configured list, to the query's q parameter.
 * The list is loaded from configuration in init after construction and can be replaced through
 * setLocalParams. When the list is null or empty, enhance only logs a warning and leaves q
 * unchanged.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.util.List;

import javax.annotation.PostConstruct;

/**
 * Sets configured local params in the q-parameter of the query model object. A local param object
 * is used in a query string to tell the query parser what parser to use.
 * 
 */
public class LocalParamQueryEnhancer extends Controller implements ISHIQueryEnhancer {

    private static final ISHILogger LOGGER = ShiLoggerFactory
                    .getLogger(LocalParamQueryEnhancer.class);

    private String name = LocalParamQueryEnhancer.class.getSimpleName();

    private List<String> localParams = null;

    @PostConstruct
    public void init() {
        this.localParams = getConfiguration().getList("com.seldetia.solrbrowser.control.enhancer.local.param");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void enhance(SHIQuery query) {

        if (this.localParams == null || this.localParams.isEmpty()) {
            LOGGER.warn(
                            "enhance::LocalParamQueryEnhancer is in enhancer chain but no params are set; enhancement aborted");
            return;
        }

        // Entries are joined with single spaces inside {! and }, so ["type=edismax", "qf=title"]
        // with q laptop gives {!type=edismax qf=title}laptop.
        String localParams = "{!";
        for (int i = 0; i < this.localParams.size(); i++) {
            localParams += this.localParams.get(i);
            if (i < this.localParams.size() - 1) {
                localParams += " ";
            }
        }
        localParams += "}";

        // This runs on every call, so enhancing the same query twice stacks two blocks in front of
        // q.
        query.setQ(localParams + query.getQ());

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    public List<String> getLocalParams() {
        return localParams;
    }

    public void setLocalParams(List<String> localParams) {
        this.localParams = localParams;
    }
}
