/*
 * Serves message texts as a map: get looks each String key up in the injected configuration
 * instead of the map's own entries, and yields an empty string when no configuration has been set
 * or the key is not a String.
 */
package com.seldetia.solrbrowser.control.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.util.HashMap;

public class MsgPropertyController extends HashMap<String, String> {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(MsgPropertyController.class);
    private IConfigurationServiceProvider configuration;

    @Override
    public String get(Object key) {
        // Until setConfiguration has been called, every lookup logs a notice and returns an empty
        // string rather than failing.
        if (configuration == null) {
            LOGGER.info("no configuration for message property given!");
            return "";
        }
        if (key instanceof String) {
            String propertyKey = (String) key;
            return getConfiguration().getString(propertyKey);
        } else {
            return "";
        }
    }

    public IConfigurationServiceProvider getConfiguration() {
        return configuration;
    }

    public void setConfiguration(IConfigurationServiceProvider configuration) {
        this.configuration = configuration;
    }

}
