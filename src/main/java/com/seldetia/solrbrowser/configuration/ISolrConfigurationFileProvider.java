/*
 * Contract for fetching the text of a named configuration file for one core, where the core is
 * identified by getCoreName.
 */
package com.seldetia.solrbrowser.configuration;

import com.seldetia.solrbrowser.configuration.manager.IConfigurable;

public interface ISolrConfigurationFileProvider extends IConfigurable {

    public abstract String retrieveConfigurationFile(String file) throws Exception;
    
    public String getCoreName();

}
