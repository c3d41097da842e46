package com.seldetia.solrbrowser.control;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Bundles the methods required for the combination with the JSTL-tags in JSP.
 *
 * @see SHITag4JSTLCaller
 */
public interface IWebondiskHitlistController {
    
    public IConfigurationServiceProvider getConfiguration();

    public long getNumFound();

    public boolean isNoHits();

    /**
     * Each result maps a field name to its values, in a form that JSTL tags can iterate.
     */
    public List<Map<String, Collection<Object>>> getResults();

    public String getParamSearch();

    public String getParamExtText();

}
