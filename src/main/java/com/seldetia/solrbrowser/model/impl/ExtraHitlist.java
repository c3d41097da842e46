package com.seldetia.solrbrowser.model.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A named list of result records shown alongside the main results.
 */
public class ExtraHitlist {

    private String name = null;
    private List<Map<String, Collection<Object>>> results = null;
    private IConfigurationServiceProvider config = null;

    /**
     * Creates a hit list.
     *
     * @param name the hit list name
     * @param results the hit list results
     * @param config the system configuration manager
     */
    public ExtraHitlist(String name, List<Map<String, Collection<Object>>> results, IConfigurationServiceProvider config) {
        super();
        this.name = name;
        this.results = results;
        this.config = config;
    }

    /**
     * Gets the hit list name.
     *
     * @return the hit list name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the hit list records.
     *
     * @return the records for the hit list
     */
    public List<Map<String, Collection<Object>>> getResults(){
    	return results;
    }
    
    /**
     * Gets the total hit count for this hit list.
     *
     * @return the total hit count for this hit list
     */
    public long getHitCount() {
        // A null result list counts as zero hits.
        if (results == null) {
            return 0;
        }
        
        return results.size();
    }

    /**
     * Gets whether or not to display more than the default number of hits.
     *
     * @return whether or not to display more than the default number of hits
     */
    public boolean getIsShowMore() {
        // Reads "hitlist.<name>.first.display", default 3; e.g. 4 hits with the default shows
        // "more".
        int display = config.getInt("hitlist." + name + ".first.display", 3);
        return getHitCount() > display;
    }
}
