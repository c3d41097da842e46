/*
 * Supplies CDP tree access backed by Solr: each call builds a new TreeAccessImpl whose facade and
 * lazy server provider come from the facade held at that moment.
 */
package com.seldetia.solrbrowser.dataaccess.helper.accessprovider;

import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.helper.LazySolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.impl.TreeAccessImpl;
import com.seldetia.solrbrowser.model.impl.ModelFacade;

public class CDPSolrAccessProvider  extends ASolrAccessProvider<TreeAccessImpl>{

    /**
     * Leaves the facade null so a wrapping provider, such as the CDP cache provider, can set it
     * later.
     */
    public CDPSolrAccessProvider() {
        super(DataAccessTypes.CDP, null);
    }
    
    public CDPSolrAccessProvider(ModelFacade modelFacade) {
        super(DataAccessTypes.CDP, modelFacade);
    }

    @Override
    public TreeAccessImpl getSolrAccess() {
        TreeAccessImpl dataAccess = new TreeAccessImpl();
        dataAccess.setModelFacadeRead(getModelFacade());
        dataAccess.setSolrServerProvider(new LazySolrServerProvider(getModelFacade(), dataAccessType));
        return dataAccess;
    }

}
