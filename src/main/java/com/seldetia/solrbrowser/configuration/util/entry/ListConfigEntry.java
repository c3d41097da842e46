package com.seldetia.solrbrowser.configuration.util.entry;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.DefaultableValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Tool to register a List entry of the configuration in the {@link SHIConfiguration}.
 */
public class ListConfigEntry extends ConfigEntry<List<String>> {

    /**
     * Constructor.
     *
     * @param key          the key of the entry in the config.
     * @param defaultValue the default to take if no valid value is found.
     */
    public ListConfigEntry(String key, String... defaultValue) {
        // DefaultableValue turns a missing array into an empty one, so the stored default list is
        // never null; null elements are kept here and removed in callConfig.
        super(key, listOf((String[]) new DefaultableValue(defaultValue, new String[]{}).get()));

    }

    /**
     * Copies the given array into a new modifiable list.
     *
     * @param arr the values to copy
     * @return the list containing the values
     */
    private static List<String> listOf(String[] arr) {
        // A new ArrayList is used, rather than a fixed-size view of the array, so the default list
        // stays modifiable.
        List<String> list = new ArrayList<>();
        for (String val : arr) {
            list.add(val);
        }
        return list;
    }

    /**
     * Calls the configuration for the key and returns the configured value.
     *
     * @param config the config to call.
     * @return The configured value or the default value if nothing is configured.
     */
    @Override
    protected List<String> callConfig(IConfigurationServiceProvider config) {
        // create a default list: the defaultValue can contain null values which are to remove
        List<String> defaultEntrys = new ArrayList<>();
        // Null entries are dropped on every call; for example a default of "a", null, "b" is
        // passed on as [a, b].
        for (String value : getDefaultValue()) {
            if (value != null) {
                defaultEntrys.add(value);
            }
        }
        return config.getList(getKey(), defaultEntrys);
    }

    /**
     * getValueGetter method.
     *
     * @return PropertyGetter<List < String>>
     */
    @Override
    protected PropertyGetter<List<String>> getValueGetter() {
        // The qualified this refers to the enclosing entry, the same object a plain this would
        // give inside the lambda.
        return (config, prefix, infix) -> config.getListEntry(prefix, ListConfigEntry.this, infix);
    }
}
