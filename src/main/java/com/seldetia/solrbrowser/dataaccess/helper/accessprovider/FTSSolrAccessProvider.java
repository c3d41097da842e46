/*
 * Supplies full-text search access for the FTS type, building a new FTSSolrAccessImpl per call
 * whose only setup is a lazy server provider made from the current facade.
 */
package com.seldetia.solrbrowser.dataaccess.helper.accessprovider;

import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.helper.LazySolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.impl.FTSSolrAccessImpl;
import com.seldetia.solrbrowser.model.impl.ModelFacade;

public class FTSSolrAccessProvider extends ASolrAccessProvider<FTSSolrAccessImpl>{
    
    /**
     * Starts with a null facade, which get passes unchanged to the server provider unless
     * setModelFacade is called first.
     */
    public FTSSolrAccessProvider() {
        super(DataAccessTypes.FTS, null);
    }
    
    public FTSSolrAccessProvider(ModelFacade modelFacade) {
        super(DataAccessTypes.FTS, modelFacade);
    }

    @Override
    public FTSSolrAccessImpl getSolrAccess() {
        FTSSolrAccessImpl dataAccess = new FTSSolrAccessImpl();
       dataAccess.setSolrServerProvider(new LazySolrServerProvider(getModelFacade(),dataAccessType)); 
        return dataAccess;
    }

}
