package com.seldetia.solrbrowser.configuration.util.entry;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.util.Map;

/**
 * Tool to register a POJO entry of the configuration in the {@link SHIConfiguration}.
 */
public class POJOConfigEntry<T> extends ConfigEntry<T> {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(POJOConfigEntry.class);

    /**
     * Constructor.
     * @param key the key of the entry in the config.
     * @param defaultValue the default to take if no valid value is found.
     */
    public POJOConfigEntry(String key, T defaultValue)
    {
        super(key, defaultValue);
    }

    /**
     * Use this constructor when the default holds parts to substitute; the other one leaves
     * getDefaultForPart unusable.
     */
    public POJOConfigEntry(String key, T defaultValue, Map<String, T> defaultsForParts)
    {
        super(key, defaultValue, defaultsForParts);
    }

    /**
     * Calls the configuration for the key and returns the configured value.
     * @param config the config to call.
     * @return The configured value or the default value if nothing is configured.
     */
    @Override
    protected T callConfig(IConfigurationServiceProvider config) {
        // The plain lookup reuses the prefixed path with a null prefix and null infix, so the
        // configuration must treat null as meaning no prefix.
        return config.getPOJOEntry(null, this, null);
    }



    /**
     * getValueGetter method.
     * @return PropertyGetter<T>
     */
    @Override
    protected PropertyGetter<T> getValueGetter() {
        // Every POJO lookup goes through getPOJOEntry; this entry has no separate reading logic of
        // its own.
        return (config, prefix, infix) -> config.getPOJOEntry(prefix, this, infix);
    }
}
