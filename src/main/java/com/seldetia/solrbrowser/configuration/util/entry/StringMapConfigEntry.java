package com.seldetia.solrbrowser.configuration.util.entry;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Tool to register a String map entry of the configuration in the {@link SHIConfiguration}.
 */
public class StringMapConfigEntry extends ConfigEntry<Map<String, String>> {

    /**
     * Constructor with default value as empty map.
     * @param key the key.
     */
    public StringMapConfigEntry(String key) {
        // Each entry built this way gets its own empty map as the default.
        this(key, new HashMap<>());
    }

    /**
     * Constructor.
     * @param key the key.
     * @param defaultValue the default of this
     */
    public StringMapConfigEntry(String key, Map<String, String> defaultValue) {
        super(key, defaultValue);
    }

    /**
     * Calls the configuration for the key and returns the configured value.
     * @param config the config to call.
     * @return The configured value or the default value if nothing is configured.
     */
    @Override
    protected Map<String,String> callConfig(IConfigurationServiceProvider config) {
        // pass a copy of the default to the configuration
        Map<String,String> defaultEntrys = new HashMap<>();
        // The configuration gets a copy rather than the stored default, so changes it makes to the
        // map cannot alter the default; null keys and values are copied as they are.
        for (Map.Entry<String, String> entry : getDefaultValue().entrySet())
        {
            defaultEntrys.put(entry.getKey(), entry.getValue());
        }
        return config.getStringMap(getKey(), defaultEntrys);
    }


    /**
     * getValueGetter method.
     * @return PropertyGetter<Map<String, String>>
     */
    @Override
    protected PropertyGetter<Map<String, String>> getValueGetter() {
        return (config, propertyPrefix, infix) -> config.getStringMapEntry(propertyPrefix, this, infix);
    }
}
