/*
 * Search controller whose search ignores its arguments and returns a new empty SHIQueryResults. It
 * also exposes a DDB data access object, either fetched lazily from the factory or injected
 * through the setter.
 */
package com.seldetia.solrbrowser.control.search.impl;

import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.impl.DDBAccessImpl;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.Map;

public class DDBSearchController extends ASearchController {

    /**
     * Search method to be implemented according to individual needs.
     */
    @Override
    protected SHIQueryResults search(SHIQuery query, boolean shouldSave, final Map<String, Object> config) {

        // No enhancers run and nothing is saved as the current response.
        return new SHIQueryResults();
    }

    private DDBAccessImpl ddbDataAccessImpl = null;

    /**
     * @return the ddbDataAccessImpl
     */
    public DDBAccessImpl getDdbAccessImpl() {
    	if(ddbDataAccessImpl == null){
    		// Created on first use with the DDB type unless the setter has already supplied one.
    		ddbDataAccessImpl = (DDBAccessImpl)DataAccessFactory.getDataAccessObject(DataAccessTypes.DDB);
    	}
        return ddbDataAccessImpl;
    }

    /**
     * @param ddbDataAccessImpl the ddbDataAccessImpl to set
     */
    public void setDdbAccessImpl(DDBAccessImpl ddbDataAccessImpl) {
        this.ddbDataAccessImpl = ddbDataAccessImpl;
    }

}
