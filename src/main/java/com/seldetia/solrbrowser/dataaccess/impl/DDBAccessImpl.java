/*
 * Puts several data providers behind one access object. Existence checks, resource streams, text
 * content and file sizes are answered by asking the registered providers in list order and taking
 * the first positive answer. The Solr client comes from an injected ISolrServerProvider when one
 * is set, otherwise from the first registered provider of the Solr provider type. Existence
 * results can be cached per source through SHICacheManager when caching is enabled for the
 * "docExists" key. Configuration and the auth controller are filled from BeanFinder on first use
 * when nothing was injected.
 */
package com.seldetia.solrbrowser.dataaccess.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurable;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.dataaccess.ASolrDataAccess;
import com.seldetia.solrbrowser.dataaccess.IDDB;
import com.seldetia.solrbrowser.dataaccess.helper.BeanFinder;
import com.seldetia.solrbrowser.dataaccess.helper.ISolrServerProvider;
import com.seldetia.solrbrowser.dataprovider.IDataProvider;
import com.seldetia.solrbrowser.dataprovider.impl.SolrDataProvider;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthAware;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrClient;

public class DDBAccessImpl extends ASolrDataAccess implements  IDDB, IConfigurable, IAuthAware{

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DDBAccessImpl.class);

    /**
     * List order decides which provider wins when several can answer. setDataProviders can replace
     * the list with null. docExists, getResourceStream and getTextContent check for that, but
     * getFileSize and getProviderOfType do not.
     */
    List <IDataProvider> dataProviders = new ArrayList<IDataProvider>();

    private String rootPath = null;

    ISolrServerProvider serverProvider = null;
    Map<String, Boolean> docExsists = new HashMap<String, Boolean>();
    private IAuthController authControl;
    private IConfigurationServiceProvider conf;


    @Override
    public void init(IModelFacadeRead mfr) {
        // Runs the interface's default initialisation first, then takes the configuration from the
        // model facade, replacing any value set earlier through setConfiguration.
        IDDB.super.init(mfr);
        this.conf = mfr.getConfiguration();
    }

    @Override
    public void setSolrServerProvider(ISolrServerProvider serverProvider) {
        this.serverProvider = serverProvider;
    }

    @Override
    public SolrClient getServer() {
        // An injected provider takes precedence. The fallback only searches the provider list, and
        // the result is null when neither gives a client.
        if (serverProvider != null) {
            return serverProvider.getSolrServer();
        } else {
            // search the appropriate provider instead
            SolrDataProvider foundProvider = (SolrDataProvider)getProviderOfType(ProviderType.SolrProvider);
            if(foundProvider != null)
                return foundProvider.getServer();
        }
        return null;
    }

    @Override
    public boolean docExists(String src){
        final String cacheKey = "docExists";

        if(authControl == null)
            authControl = BeanFinder.getAuthenticator();

        Map<String, Boolean> cache = null;
        // The cache is read only when it is enabled for this object and key. A key present with a
        // null value falls through to the provider lookup.
        if(SHICacheManager.isCacheEnable(this, cacheKey)){
            cache = SHICacheManager.getCache(this, cacheKey, true);
            if(cache.containsKey(src)){
                final Boolean cached = cache.get(src);
                if (cached != null) {
                    return cached.booleanValue();
                }
            }
        }

        // Stops at the first provider reporting true. With providers [A, B], where A says false
        // and B says true, the result is true after two calls. Nothing is cached when the list is
        // null or empty.
        if (dataProviders != null && !dataProviders.isEmpty()) {
            boolean docExists = false;
            for (final IDataProvider dataProvider : dataProviders) {
                if(docExists(dataProvider, src)){
                    docExists = true;
                    break;
                }
            }
            if(cache != null)
                cache.put(src, Boolean.valueOf(docExists));
            return docExists;
        }
        LOGGER.warn("No data providers were set!!");
        return false;
    }

    public boolean docExists(IDataProvider provider, String src){
        if(provider == null)
            return false;
        return provider.docExists(src);
    }

    public void addDataProvider(IDataProvider provider) {
        // Providers already in the list, as judged by equals, are not added again; insertion order
        // is kept.
        if (!dataProviders.contains(provider))
            dataProviders.add(provider);
    }

    public List<IDataProvider> getDataProviders() {
        return dataProviders;
    }

    public void setDataProviders(List<IDataProvider> dataProviders) {
        this.dataProviders = dataProviders;
    }

    @Override
    public InputStream getResourceStream(String source) {
        // Returns the first non-null stream in list order. When every provider returns null the
        // loop leaves inputStream null, so the result is null both with no match and with no
        // providers.
        if (dataProviders != null && !dataProviders.isEmpty()) {
            InputStream inputStream = null;
            for (final IDataProvider dataProvider : dataProviders ) {
                LOGGER.info("source: " + source + "; trying dataProvider " + dataProvider.getClass().getName());
                inputStream = getResourceStream(dataProvider, source);
                if (inputStream != null) {
                    LOGGER.info("source: " + source + "; " + dataProvider.getClass().getName() + " returned a result");
                    return inputStream;
                } else {
                    LOGGER.info("source: " + source + "; " + dataProvider.getClass().getName() + " did not return a result");
                }
            }
            LOGGER.info("No document was found in any of the data providers");
            return inputStream;
        }
        else {
            LOGGER.warn("No data providers were set!!");
        }
        return null;
    }

    private InputStream getResourceStream(IDataProvider provider, String source) {
        if (provider == null) {
            return null;
        }
        return provider.getResourceStream(source);
    }

    @Override
    public String getTextContent(String source) {
        // Same first-non-null search as getResourceStream, without per-provider logging.
        if (dataProviders != null && !dataProviders.isEmpty()) {
            String textContent = null;
            for (final IDataProvider dataProvider : dataProviders ) {
                textContent = getTextContent(dataProvider, source);
                if (textContent != null) {
                    return textContent;
                }
            }
            LOGGER.info("No text content was found in any of the data providers");
            return textContent;
        }
        else {
            LOGGER.warn("No data providers were set!!");
        }
        return null;
    }

    private String getTextContent(IDataProvider provider, String source) {
        if (provider == null) {
            return null;
        }
        return provider.getTextContent(source);
    }

    /**
     * Returns the first provider that is an instance of the type's class, or null when none
     * matches.
     */
    protected IDataProvider getProviderOfType( ProviderType type){
        IDataProvider foundProvider = null;
        for(IDataProvider  provider : dataProviders){
            if(type.getClassOfType().isInstance(provider)) {
                foundProvider = provider;
                break;
            }
        }

        return foundProvider;
    }

    @Override
    public String getPropertyPrefix() {
        return "DDBAccessImpl";
    }

    public void setConfiguration(IConfigurationServiceProvider conf) {
        this.conf = conf;
    }

    @Override
    public IConfigurationServiceProvider getConfiguration() {
        // The BeanFinder value is looked up only while no configuration was set through init or
        // setConfiguration, and is then kept.
        if(conf == null)
            conf = BeanFinder.getConf();
        return conf;
    }

    public IAuthController getAuthControl() {
        if(authControl == null)
            authControl = BeanFinder.getAuthenticator();
        return authControl;
    }

    @Override
    public void setAuthController(IAuthController authControl) {
        this.authControl = authControl;
    }

    @Override
    public long getFileSize(String docId) {
        // -1 means unknown. Each provider is asked in order until one answers with any other
        // value, so an empty list, or every provider answering -1, gives -1.
        long fileSize=-1;
        for (final IDataProvider provider : dataProviders) {
            fileSize= provider.getFileSize(docId);
            if (fileSize!=-1){
                break;
            }
        }
        return fileSize;
    }
}
