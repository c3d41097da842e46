/*
 * Base for providers that hand out Solr-backed data access objects: a subclass builds the access
 * in getSolrAccess, and get wraps that call and requests the server before returning it. The
 * stored access type decides which names isCompatible accepts, and the facade can be replaced
 * later, with later builds reading the new one.
 */
package com.seldetia.solrbrowser.dataaccess.helper.accessprovider;

import com.seldetia.solrbrowser.dataaccess.IDataAccess;
import com.seldetia.solrbrowser.dataaccess.ISolrAccess;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.helper.IModelFacadeAwareDataAccessProvider;
import com.seldetia.solrbrowser.model.impl.ModelFacade;

public abstract class ASolrAccessProvider<T extends ISolrAccess & IDataAccess> implements IModelFacadeAwareDataAccessProvider<T>{
    private ModelFacade modelFacade;
    protected DataAccessTypes dataAccessType;
    
    public ASolrAccessProvider(DataAccessTypes accessType, ModelFacade modelFacade) {
        this.dataAccessType = accessType;
        this.modelFacade = modelFacade; 
    }
    
    
    @Override
    public ModelFacade getModelFacade() {
        return this.modelFacade;
    }
    
    @Override
    public void setModelFacade(ModelFacade modelFacade) {
        this.modelFacade = modelFacade;
    }
    
    @Override
    public T get() {
        // The server result is discarded; only the call's side effect matters before the caller
        // receives the access.
        T solrAccess = getSolrAccess();
        solrAccess.getServer(); //init solr server
        return solrAccess;
    }
    
    protected abstract T getSolrAccess();


    @Override
    public boolean isCompatible(String type) {
        // The name is turned into a DataAccessTypes value first, so only names valueOf accepts can
        // match.
        return DataAccessTypes.valueOf(type).equals(dataAccessType);
    }
}
