package com.seldetia.solrbrowser.configuration.util.entry;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

/**
 * Tool to register an int entry of the configuration in the {@link SHIConfiguration}.
 */
public class IntConfigEntry extends ConfigEntry<Integer> {

    /**
     * Constructor.
     *
     * @param key          the key of the entry in the config.
     * @param defaultValue the default to take if no valid value is found.
     */
    public IntConfigEntry(String key, int defaultValue) {
        // The primitive default is autoboxed, so getDefaultValue never returns null for this
        // entry.
        super(key, defaultValue);
    }

    /**
     * Calls the configuration for the key and returns the configured value.
     *
     * @param config the config to call.
     * @return The configured value or the default value if nothing is configured.
     */
    @Override
    protected Integer callConfig(IConfigurationServiceProvider config) {
        return config.getInt(getKey(), getDefaultValue());
    }

    /**
     * getValueGetter method.
     *
     * @return PropertyGetter<Integer>
     */
    @Override
    protected PropertyGetter<Integer> getValueGetter() {
        // The configuration receives this entry so it can build the prefixed key and fall back to
        // this default.
        return (config, prefix, infix) -> config.getIntEntry(prefix, this, infix);
    }
}
