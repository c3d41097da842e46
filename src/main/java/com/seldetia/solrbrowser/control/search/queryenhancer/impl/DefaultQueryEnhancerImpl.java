/*
 * Keeps the query's start offset non-negative, resetting any negative start to 0; enhance changes
 * nothing else.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

public class DefaultQueryEnhancerImpl implements ISHIQueryEnhancer {

    private String name;

    @Override
    public void enhance(SHIQuery query) {
        checkPaging(query);
    }

    private void checkPaging(SHIQuery query) {
        if (query.getStart() < 0) {
            query.setStart(0);
        }
    }

    @Override
    public String getName() {
        // An unset name falls back to the fully qualified class name and is stored, so later calls
        // return it directly.
        if (StringUtil.isNullOrEmpty(name, true)) {
            setName(getClass().getName());
        }
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

}
