/*
 * Wraps another configuration file provider and keeps each file's text in a cache map after the
 * first fetch. The core name, property prefix and configuration calls go straight to the wrapped
 * provider.
 */
package com.seldetia.solrbrowser.configuration;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;

import java.util.Map;

public class SolrConfigurationCacheProxy implements ISolrConfigurationFileProvider {

    private final ISolrConfigurationFileProvider targetSolrConfigProvider;

    public SolrConfigurationCacheProxy(ISolrConfigurationFileProvider targetSolrConfigProvider) {
        this.targetSolrConfigProvider = targetSolrConfigProvider;
    }

    /**
     * Synchronized, so only one lookup or fetch runs at a time on this proxy, including slow
     * remote fetches. The cache is the map SHICacheManager returns for the target provider and
     * this class's simple name. A null result from the target is stored but still reads back as a
     * miss, so it is fetched again on the next call.
     */
    @Override
    public synchronized String retrieveConfigurationFile(String file) throws Exception {
        Map<String, String> cache = SHICacheManager.getCache(targetSolrConfigProvider, this.getClass().getSimpleName());

        String cachedValue = cache.get(file);
        if (cachedValue == null) {
            cachedValue = targetSolrConfigProvider.retrieveConfigurationFile(file);
            cache.put(file, cachedValue);
        }

        return cachedValue;
    }

    @Override
    public String getCoreName() {
        return targetSolrConfigProvider.getCoreName();
    }

    @Override
    public String getPropertyPrefix() {
        return targetSolrConfigProvider.getPropertyPrefix();
    }

    @Override
    public IConfigurationServiceProvider getConfiguration() {
        return targetSolrConfigProvider.getConfiguration();
    }

}
