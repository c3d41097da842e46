/*
 * Copies the request's start parameter into the query only when the query's start is negative,
 * meaning none has been set yet. The parameter is read through the injected ModelFacade.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

public class PagingQueryEnhancerImpl implements ISHIQueryEnhancer {
    
    private String name;
    private ModelFacade modelFacade;
    
    public void enhance( SHIQuery query ) {
        String sStart = getParam("start");
        
        // A start already at 0 or more is kept; a non-numeric parameter makes parseInt throw
        // NumberFormatException.
        if (query.getStart() < 0 && !StringUtil.isNullOrEmpty(sStart)) {
            query.setStart(Integer.parseInt(sStart));
        }
    }
    
    private String getParam(String key) {
        // Without a facade no parameter is found, so enhance leaves the query as it is.
        if (modelFacade == null)
            return null;
        return modelFacade.getParam(key);
    }

    
    public String getName() {
        // A blank name is replaced by the class name on first read.
        if (StringUtil.isNullOrEmpty(name, true)) {
            setName(getClass().getName());
        }
        return name;
    }

    public void setName( String name ) {
        this.name = name;

    }
    
    /**
     * @return the modelFacade
     */
    public ModelFacade getModelFacade() {
        return modelFacade;
    }
    
    /**
     * @param mfc
     *            the modelFacade to set
     */
    public void setModelFacade( ModelFacade mfc ) {
        this.modelFacade = mfc;
    }
    
}
