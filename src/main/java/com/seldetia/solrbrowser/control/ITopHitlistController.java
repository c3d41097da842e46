/*
 * Read-only view of a top hit list: hit count, an empty-result flag, the result rows as field
 * maps, the search parameters and the configuration.
 */
package com.seldetia.solrbrowser.control;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ITopHitlistController {

    public IConfigurationServiceProvider getConfiguration();

    public long getNumFound();

    public boolean isNoHits();

    public List<Map<String, Collection<Object>>> getResults();

    public String getParamSearch();

    public String getParamExtText();

}
