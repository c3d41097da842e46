/*
 * Assembles DDB access objects that draw documents from several data providers added in a fixed
 * order: temporary documents, files, Solr, and, when the configuration enables it, WordPress last.
 * Every build reads the facade's configuration, so the facade must be set before get; the
 * no-argument constructor leaves it null until setModelFacade is called.
 */
package com.seldetia.solrbrowser.dataaccess.helper.accessprovider;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.util.entry.ConfigEntry;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.helper.LazySolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.impl.DDBAccessImpl;
import com.seldetia.solrbrowser.dataprovider.impl.FileDataProvider;
import com.seldetia.solrbrowser.dataprovider.impl.SolrDataProvider;
import com.seldetia.solrbrowser.dataprovider.impl.TempDocDataProviderImpl;
import com.seldetia.solrbrowser.dataprovider.impl.WordpressDataProvider;
import com.seldetia.solrbrowser.model.impl.ModelFacade;

public class DDBSolrAccessProvider extends ASolrAccessProvider<DDBAccessImpl> {

    public DDBSolrAccessProvider() {
        super(DataAccessTypes.DDB, null);
    }

    public DDBSolrAccessProvider(ModelFacade modelFacade) {
        super(DataAccessTypes.DDB, modelFacade);
    }

    @Override
    public DDBAccessImpl getSolrAccess() {
        DDBAccessImpl dataAccess = new DDBAccessImpl();
        
        //add providers
        TempDocDataProviderImpl tempDocProvider = new TempDocDataProviderImpl();
        tempDocProvider.setConf(getModelFacade().getConfiguration());
        dataAccess.addDataProvider(tempDocProvider);
        
        FileDataProvider fileDataProvider = new FileDataProvider();
        fileDataProvider.init(getModelFacade().getConfiguration());
        dataAccess.addDataProvider(fileDataProvider);
        
        // The Solr provider and the access object each get their own LazySolrServerProvider
        // instance, both built from the same facade and DDB type.
        SolrDataProvider solrDataProvider = new SolrDataProvider();
        solrDataProvider.setSolrServerProvider(new LazySolrServerProvider(getModelFacade(), dataAccessType));
        solrDataProvider.setModelFacade(getModelFacade());
        dataAccess.addDataProvider(solrDataProvider);
        
        dataAccess.setSolrServerProvider(new LazySolrServerProvider(getModelFacade(),dataAccessType));
        
        // The property is cast to Boolean and unboxed, so it must hold a Boolean; with false the
        // access keeps only the three providers added above.
        if((Boolean) this.getModelFacade().getConfiguration().getTypedProperty((ConfigEntry) PropertieEntry.DDB_FETCH_WORDPRESS_DATA)) {
            WordpressDataProvider wpDataProvider = new WordpressDataProvider();
            wpDataProvider.setModelFacade(getModelFacade());
            dataAccess.addDataProvider(wpDataProvider);
        }
        return dataAccess;
    }

}
