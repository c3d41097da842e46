package com.seldetia.solrbrowser.configuration.util.entry;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

/**
 * Tool to register an Long entry of the configuration in the {@link SHIConfiguration}.
 */
public class LongConfigEntry extends ConfigEntry<Long> {

    /**
     * Constructor.
     * @param key the key of the entry in the config.
     * @param defaultValue the default to take if no valid value is found.
     */
    public LongConfigEntry(String key, long defaultValue) {
        // The primitive default is autoboxed, so the stored default is never null.
        super(key, defaultValue);
    }

    /**
     * Calls the configuration for the key and returns the configured value.
     * @param config the config to call.
     * @return The configured value or the default value if nothing is configured.
     */
    @Override
    protected Long callConfig(IConfigurationServiceProvider config) {
        return config.getLong(getKey(), getDefaultValue());
    }


    /**
     * getValueGetter method.
     * @return PropertyGetter<Long>
     */
    @Override
    protected PropertyGetter<Long> getValueGetter() {
        // The configuration receives this entry so it can read its key and its default for the
        // prefixed lookup.
        return (config, prefix, infix) -> config.getLongEntry(prefix, this, infix);
    }
}
