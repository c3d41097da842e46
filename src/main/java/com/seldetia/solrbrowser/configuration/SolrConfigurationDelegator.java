/*
 * Routes configuration file requests to providers keyed by core name and wraps each provider in a
 * SolrConfigurationCacheProxy so repeated reads are cached. Failures are logged, not thrown, and
 * callers receive an empty string instead. The provider list must be set before any retrieve call.
 */
package com.seldetia.solrbrowser.configuration;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SolrConfigurationDelegator {

    private Map<String, ISolrConfigurationFileProvider> configurationProviders;
    
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SolrConfigurationDelegator.class);

    public String retrieveCoreConfiguration(String file,DataAccessTypes dataAccessType) {
        // The enum constant's toString is used as the core name, so it must equal some provider's
        // getCoreName exactly.
        return retrieveConfiguration(file, dataAccessType.toString());
    }
    
    
    private String retrieveConfiguration(String file, String coreName) {
        ISolrConfigurationFileProvider provider = configurationProviders.get(coreName);
        if (provider != null) {
            try {
                return provider.retrieveConfigurationFile(file);
            } catch (Exception e) {
                LOGGER.error("Configuration " + file + " for provider with id " + coreName + " has not been found", e);
            }
        } else {
            LOGGER.error("Provider with id " + coreName + " has not been found");
        }
        // An empty string is returned both for an unknown core and for a failed fetch, so callers
        // cannot tell these apart from an empty file.
        return "";
    }

    public void setConfigurationProviders(List<ISolrConfigurationFileProvider> configProviders) {
        // toConcurrentMap throws IllegalStateException when two providers report the same core
        // name, and a null core name fails because concurrent maps reject null keys.
        this.configurationProviders = configProviders.stream().collect(Collectors.toConcurrentMap(p -> p.getCoreName(), p -> new SolrConfigurationCacheProxy(p)));
    }

}
