/*
 * Builds caching tree access for the CDP type by wrapping the tree access made by an inner
 * provider, which defaults to a CDP Solr provider. Outer and inner providers share one model
 * facade through setModelFacade, and each get call creates a new cache wrapper and a new inner
 * access.
 */
package com.seldetia.solrbrowser.dataaccess.helper.accessprovider;

import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.helper.IDataAccessProvider;
import com.seldetia.solrbrowser.dataaccess.helper.IModelFacadeAwareDataAccessProvider;
import com.seldetia.solrbrowser.dataaccess.impl.CacheTreeAccessImpl;
import com.seldetia.solrbrowser.model.impl.ModelFacade;

public class CDPCacheAccessProvider implements IModelFacadeAwareDataAccessProvider<ITree> {
    private ModelFacade modelFacade;

    /* provider of the underlying tree access */
    private IDataAccessProvider<? extends ITree> accessProvider;
    
    /**
     * The default inner provider is built with a null ModelFacade; setModelFacade here passes
     * the facade on to a facade-aware inner provider.
     */
    public CDPCacheAccessProvider() {
        this.accessProvider = new CDPSolrAccessProvider();
    }
    
    @Override
    public CacheTreeAccessImpl get() {
        CacheTreeAccessImpl dataAccess = new CacheTreeAccessImpl();
        // The wrapper receives the facade through both setModelFacadeRead and init before the
        // inner tree access is attached.
        dataAccess.setModelFacadeRead(getModelFacade());
        dataAccess.init(this.modelFacade);
        // The inner provider's get runs on every call, so with the default provider each wrapper
        // gets its own fresh Solr tree access.
        dataAccess.setActualTreeAccess(this.accessProvider.get());
        return dataAccess;
    }


    @Override
    public boolean isCompatible(String type) {
        return DataAccessTypes.valueOf(type).equals(DataAccessTypes.CDP);
    }


    @Override
    public ModelFacade getModelFacade() {
        return modelFacade;
    }


    @Override
    public void setModelFacade(ModelFacade modelFacade) {
        this.modelFacade = modelFacade;
        if (this.accessProvider instanceof IModelFacadeAwareDataAccessProvider) {
            ((IModelFacadeAwareDataAccessProvider<?>) this.accessProvider).setModelFacade(modelFacade);
        }
    }

    public IDataAccessProvider<? extends ITree> getAccessProvider() {
        return accessProvider;
    }

    /**
     * Replacing the inner provider does not forward the current facade; call setModelFacade
     * afterwards if the new provider needs it.
     */
    public void setAccessProvider(IDataAccessProvider<ITree> accessProvider) {
        this.accessProvider = accessProvider;
    }
}
