package com.seldetia.solrbrowser;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import org.apache.commons.lang.StringUtils;

/**
 * Base class for all classes needing a proxy and support of the method setter injection in
 * Spring. It provides the {@link IConfigurationServiceProvider} and so the access to the properties.
 * @see IConfigurationServiceProvider
 *
 */
public abstract class SHIBase {

    protected String propertyPrefix = null;

    /**
     * Represents the base namespace for properties. If no namespace is set, {@link #getPropertyPrefix(Object)}
     * appends a trailing dot to the class name before returning it. Hence it's possible to create sub-namespaces.
     * @param currentClass Just relevant is if the internal namespace is not set by {@link #setPropertyPrefix(String)}.
     *
     * @return <code>
     * currentClass.getClass().getName()+"."<code> <b>or</b> <code>{@link #propertyPrefix}</code>
     */
    protected String getPropertyPrefix(Object currentClass) {
        // A blank or whitespace-only prefix counts as unset, so the class name is used instead.
        if (StringUtils.isBlank(this.propertyPrefix)) {
            // The trailing dot lets callers append keys directly, e.g. "com.x.Foo." + "timeout"
            // gives "com.x.Foo.timeout"; a prefix set by the setter gets no dot added.
            return currentClass.getClass().getName() + ".";
        } else {
            return this.propertyPrefix;
        }
    }

    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

    protected IConfigurationServiceProvider getConf() {
        return conf;
    }

    public void setConf(IConfigurationServiceProvider conf) {
        this.conf = conf;
    }

    protected IConfigurationServiceProvider conf;
}
