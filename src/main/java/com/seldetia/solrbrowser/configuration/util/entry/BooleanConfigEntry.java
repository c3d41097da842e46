package com.seldetia.solrbrowser.configuration.util.entry;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

/**
 * Tool to register a Boolean entry of the configuration in the {@link SHIConfiguration}.
 */
public class BooleanConfigEntry extends ConfigEntry<Boolean> {

    /**
     * Constructor.
     *
     * @param key          the key of the entry in the config.
     * @param defaultValue the default to take if no valid value is found.
     */
    public BooleanConfigEntry(String key, boolean defaultValue) {
        // The primitive default is autoboxed here, so the stored default is never null and
        // callConfig can pass it straight to getBoolean without a null check.
        super(key, defaultValue);
    }

    /**
     * Calls the configuration for the key and returns the configured value.
     *
     * @param config the config to call.
     * @return The configured value or the default value if nothing is configured.
     */
    @Override
    protected Boolean callConfig(IConfigurationServiceProvider config) {
        return config.getBoolean(getKey(), getDefaultValue());
    }

    /**
     * getValueGetter method.
     *
     * @return PropertyGetter<Boolean>
     */
    @Override
    protected PropertyGetter<Boolean> getValueGetter() {
        // Prefixed lookups are delegated to the configuration, which receives this entry itself so
        // it can read both the key and the default.
        return (config, prefix, infix) -> config.getBooleanEntry(prefix, this, infix);
    }
}
