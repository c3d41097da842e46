/*
 * Search controller whose search returns a new empty SHIQueryResults without running enhancers or
 * saving; it also hands out a lazily created CDP tree access object.
 */
package com.seldetia.solrbrowser.control.search.impl;

import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.Map;

public class CDPSearchController extends ASearchController {

   

    @Override
    protected SHIQueryResults search(SHIQuery query, boolean shouldSave, final Map<String, Object> config) {
        return new SHIQueryResults();
    }
    /**
     * Injected cdp data access instance.
     */
    private  ITree cdpDataAccessImpl = null;
    public  ITree getTreeAccess() {
      // Fetched once from the factory with the CDP type, cast to ITree and cached for later calls.
      if (cdpDataAccessImpl == null)  cdpDataAccessImpl = (ITree)DataAccessFactory.getDataAccessObject(DataAccessTypes.CDP); 
     return cdpDataAccessImpl;
    }

}
