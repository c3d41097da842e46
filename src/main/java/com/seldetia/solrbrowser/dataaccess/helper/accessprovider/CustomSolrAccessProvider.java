/*
 * Supplies Solr access for custom cores, creating a new CustomAccessImpl per call with a lazy
 * server provider bound to the current facade and the CUSTOM_CORE type.
 */
package com.seldetia.solrbrowser.dataaccess.helper.accessprovider;

import com.seldetia.solrbrowser.dataaccess.ASolrDataAccess;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.helper.LazySolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.impl.CustomAccessImpl;
import com.seldetia.solrbrowser.model.impl.ModelFacade;

public class CustomSolrAccessProvider extends ASolrAccessProvider<ASolrDataAccess> {

    public CustomSolrAccessProvider(ModelFacade modelFacade) {
        super(DataAccessTypes.CUSTOM_CORE, modelFacade);
    }


    @Override
    public ASolrDataAccess getSolrAccess() {
        // Here the facade is given only to the server provider, not set on the access itself.
        CustomAccessImpl dataAccess = new CustomAccessImpl();
        dataAccess.setSolrServerProvider(new LazySolrServerProvider(getModelFacade(), dataAccessType));
        return dataAccess;
    }

}
