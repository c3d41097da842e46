/*
 * Supplies a default collections directory for a configuration key, built from
 * %APPDIR%/../collections/<application id> and resolved through the configuration's replacements.
 */
package com.seldetia.solrbrowser.configuration.replacementprovider.impl;

import static com.seldetia.solrbrowser.configuration.GlobalConfigConstants.APP_ID;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.io.File;

public class ColReplacementInfo extends ReplacementInfo {

    /**
     * Holds the first computed default. Once it is set, it is returned for every later key,
     * whatever that key is.
     */
    String defaultValue = null;

    protected String getDefaultValue(IConfigurationServiceProvider config, String currentKey) {
        if (defaultValue == null) {
            // The application id key itself gets no default, and nothing is cached for it, because
            // the default path is built from that id.
            if (APP_ID.equals(currentKey)) {
                return null;
            }
            String appId = config.getString(APP_ID);
            defaultValue = config.doReplacements(currentKey,
                    "%APPDIR%" + File.separator + ".." + File.separator + "collections" + File.separator + appId);
        }
        return defaultValue;
    }

}
