/*
 * Single-method contract that the entry classes return as lambdas, reading their value under a
 * prefix and infix.
 */
package com.seldetia.solrbrowser.configuration.util.entry;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

public interface PropertyGetter<T> {
    /**
     * ConfigEntry.get calls this with the prefix and infix it was given.
     */
    T apply(IConfigurationServiceProvider config, String prefix, String infix);
}
