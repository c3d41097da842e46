package com.seldetia.solrbrowser.view.util;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.context.FacesContext;

/**
 * makes it possible to create a list of Objects where the Objects to use are
 * taken by a configurable List of EL Names/EL Expressions
 * 
 */
public class ConfigurableELList {

    private static final ISHILogger LOGGER = ShiLoggerFactory
            .getLogger(ConfigurableELList.class);

    /**
     * the config key of the property that holds the array of properties
     */
    private String configEntry;

    /**
     * what configuration to use
     */
    private IConfigurationServiceProvider config;

    /**
     * the cached list of beans
     */
    private List<Object> list = null;

    public void setConfigEntry(String configEntry) {
        this.configEntry = configEntry;
    }

    public void setConfig(IConfigurationServiceProvider config) {
        this.config = config;
    }

    /**
     * returns a list of beans retrieved by el / configuration entry.
     *
     * @return the list of beans
     * @throws SHIViewException
     *             if one of the elements is not part of the faces context
     */
    public List<Object> getList() throws SHIViewException {
        return getList(false);
    }

    /**
     * like getList, but suppresses Exceptions. Can be used directly from el.
     * 
     * @return
     */
    public List<Object> getListNoExceptions() {
        try {
            return getList(true);
        } catch (SHIViewException e) {
            LOGGER.error("this can't be: Exception although suppressExceptions flag was set");
            return null;
        }
    }

    private List<Object> getList(boolean suppressExceptions)
            throws SHIViewException {
        // The list is built once; later config changes are not picked up, and an empty or partial
        // result is cached too.
        if (list != null) {
            return list;
        }
        // The empty list is immutable, so it is only returned as-is and replaced before anything
        // is added.
        list = Collections.emptyList();
        if (StringUtil.isNullOrEmpty(configEntry)) {
            LOGGER.error("no config entry");
            return list;
        }
        String[] entries = config.getStringArray(configEntry);
        // A missing or empty config array gives the cached empty list, not an error.
        if (entries == null || entries.length < 1) {
            return list;
        }
        list = new ArrayList<>(entries.length);
        for (String entry : entries) {
            // Blank entries are skipped without an error.
            if (!StringUtil.isNullOrEmpty(entry)) {
                try {
                    Object obj = JSFUtil.findBeanWithException(entry,
                            FacesContext.getCurrentInstance());
                    if (obj == null) {
                        throw new SHIViewException(
                                "find bean returned null for bean name "
                                        + entry);
                    }
                    list.add(obj);
                } catch (SHIViewException e) {
                    LOGGER.error("error creating bean by el: " + entry, e);
                    // When suppressing, a failing entry is just left out, so the list can be
                    // shorter than the config array.
                    if (!suppressExceptions) {
                        list = null;
                        throw e;
                    }
                }
            }
        }

        return list;
    }
}
