package com.seldetia.solrbrowser.configuration.util.entry;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.configuration.manager.impl.ConfigurationServiceImpl;

import java.util.Map;

/**
 * Base class for tools to register an entry of the configuration in the {@link SHIConfiguration}.
 * @param <T> the type of the value in the configuration entry.
 */
public abstract class ConfigEntry<T> {

    /**
     * Only the two guard branches in get log through this logger; subclasses keep their own
     * loggers.
     */
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ConfigEntry.class);

    private String key;
    private T defaultValue;
    /**
     * Stays null when the two-argument constructor is used, so getDefaultForPart must only be
     * called on entries built with a parts map.
     */
    private Map<String, T> defaultsForParts;

    /**
     * Constructor.
     * @param key the key valid in the configuration.
     * @param defaultValue the default value that is used if no value is valid in the configuration.
     */
    public ConfigEntry(String key, T defaultValue)
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * Constructor.
     * @param key the key valid in the configuration.
     * @param defaultValue the default value that is used if no value is valid in the configuration.
     * @param defaultsForParts if the defaultValue is to substitute, defaults for the parts to substitute can
     * be specified using this.
     */
    public ConfigEntry(String key, T defaultValue, Map<String, T> defaultsForParts) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.defaultsForParts = defaultsForParts;
    }

    /**
     * Key getter.
     * @return the key valid in the configuration.
     */
    public String getKey()
    {
        return key;
    }

    /**
     * DefaultValue getter.
     * @return the default value that is used if no value is valid in the configuration.
     */
    public T getDefaultValue() {
        return defaultValue;
    }

    /**
     * DefaultValue setter.
     */
    protected void setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * getValue method.
     * @param config interface to the configuration.
     * @return the configured value in the configuration or the default if it is not configured.
     */
    public T get(IConfigurationServiceProvider config)
    {
        // Both guards return the default instead of throwing, so a missing key or configuration
        // reads as the default value and only shows up in the error log.
        if(key == null)
        {
            LOGGER.error("key is null");
            return defaultValue;
        }
        if(config == null)
        {
            LOGGER.error("config is null");
            return defaultValue;
        }
        // Subclasses can assume a non-null key and configuration when callConfig runs, because of
        // the guards above.
        return this.callConfig(config);
    }

    /**
     * Gets the value from the configuration, dependent on a property prefix and an infix.
     * @param config the configuration to read from.
     * @param prefix the last elements of the property name
     * @param infix the connection between the prefix and the original property name
     * @return the value
     */
    public T get(ConfigurationServiceImpl config, String prefix, String infix) {
        // Unlike the single-argument get, this path has no null checks; a null configuration
        // reaches the subclass getter unchanged.
        PropertyGetter<T> getter = getValueGetter();
        return getter.apply(config, prefix, infix);
    }

    /**
     * Returns the getter used to read the value from the configuration with a property prefix and an infix.
     * @return the getter
     */
    protected abstract PropertyGetter<T> getValueGetter();

    /**
     * Return the default for an individual part
     * @param part the name of the part
     * @return the default configured for the part
     */
    public T getDefaultForPart(String part)
    {
        // Throws NullPointerException if no parts map was given; returns null for a part that has
        // no entry in the map.
        return defaultsForParts.get(part);
    }

    /**
     * callConfig method.
     * @param config instance to call in order to get the associated value of this defined key.
     * @return the value from the config or the default value if nothing is configured.
     */
    protected abstract T callConfig(IConfigurationServiceProvider config);
}
