package com.seldetia.solrbrowser.configuration.util.entry;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.util.Map;

/**
 * Tool to register a String entry of the configuration in the {@link SHIConfiguration}.
 */
public class StringConfigEntry extends ConfigEntry<String> {

    /**
     * Constructor.
     * @param key the key of the entry in the config.
     * @param defaultValue the default to take if no valid value is found.
     */
    public StringConfigEntry(String key, String defaultValue)
    {
        // A null default is allowed and is passed straight to getString.
        super(key, defaultValue);
    }

    /**
     * The parts map supplies per-part defaults that getDefaultForPart returns when the default
     * string is substituted.
     */
    public StringConfigEntry(String key, String defaultValue, Map<String, String> defaultsForParts) {
        super(key, defaultValue, defaultsForParts);
    }

    /**
     * Calls the configuration for the key and returns the configured value.
     * @param config the config to call.
     * @return The configured value or the default value if nothing is configured.
     */
    @Override
    protected String callConfig(IConfigurationServiceProvider config) {
        return config.getString(getKey(), getDefaultValue());
    }

    

    /**
     * getValueGetter method.
     * @return PropertyGetter<String>
     */
    @Override
    protected PropertyGetter<String> getValueGetter() {
        // The configuration receives this entry so it can read its key, its default and its part
        // defaults.
        return (config, prefix, infix) -> config.getStringEntry(prefix, this, infix);
    }
}
