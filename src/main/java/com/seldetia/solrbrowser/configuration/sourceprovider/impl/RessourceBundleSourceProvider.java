/*
 * Merges every key of several resource bundles into one PropertiesContainer. getProperties loads
 * each configured bundle name once per configured locale string, through the current thread's
 * class loader. It gathers all entries in a commons-configuration PropertiesConfiguration, then
 * copies each key and value into the returned container. The bundle names and locales must be set
 * through the setters first; with either list left empty the result holds no properties.
 */
package com.seldetia.solrbrowser.configuration.sourceprovider.impl;

import com.seldetia.solrbrowser.configuration.manager.impl.PropertiesContainer;
import com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.configuration2.PropertiesConfiguration;

/**
 * This implementation uses the RessourceBundle to get properties.
 * 
 * 
 */
public class RessourceBundleSourceProvider implements ISourceProvider {
    /**
     * Fixed identifier handed out by getName; no setter changes it.
     */
    private String name = "RessourceBundleSourceProvider";
    private List<String> locales = new ArrayList<String>();
    private List<String> bundleNames = new ArrayList<String>();

    /**
     * @see com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider#getProperties()
     */
    @Override
    public PropertiesContainer getProperties() {
        PropertiesConfiguration configuration = new PropertiesConfiguration();
        ClassLoader currentClassLoader = getCurrentClassLoader();
        for (String bundleName : bundleNames) {
            for (String locale : locales) {
                // A string such as "de" becomes a language-only Locale. getBundle follows the
                // standard ResourceBundle fallback, so a missing locale can still resolve to the
                // default-locale or base bundle. If no bundle exists at all it throws
                // MissingResourceException, which ends the whole call.
                ResourceBundle bundle = ResourceBundle.getBundle(bundleName, new Locale(locale), currentClassLoader);
                Enumeration<String> keys = bundle.getKeys();
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement();
                    String values = null;
                    values = bundle.getString(key);
                    // addProperty appends rather than replaces. A key found in two bundles, or in
                    // two locales of one bundle, ends up holding both values instead of the last
                    // one.
                    configuration.addProperty(key, values);
                }
            }
        }
        PropertiesContainer pContainer = new PropertiesContainer();
        if (configuration != null) {
            Iterator<?> iter = configuration.getKeys();
            while (iter.hasNext()) {
                Object value = iter.next();
                // getProperty returns a list for keys that were added more than once, so such keys
                // reach the container as lists.
                pContainer.addProperty(value.toString(), configuration.getProperty(value.toString()));
            }
        }
        return pContainer;
    }

    /**
     * Helper to get the context class loader of the current thread, falling
     * back to the class loader of this class.
     * 
     * @return ClassLoader
     */
    protected ClassLoader getCurrentClassLoader() {
        // The context class loader comes first so bundles on a web application's or caller's class
        // path are found. This class's own loader is used only when the thread has none.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = this.getClass().getClassLoader();
        }
        return loader;
    }

    /**
     * @param bundleNames
     *            the bundleNames to set
     */
    public void setBundleNames(final List<String> bundleNames) {
        // The list replaces the default empty one as it stands; passing null makes the next
        // getProperties call throw NullPointerException.
        this.bundleNames = bundleNames;
    }

    /**
     * @param locales
     *            the locales to set
     */
    public void setLocales(final List<String> locales) {
        this.locales = locales;
    }

    @Override
    public String getName() {
        return name;
    }

}
