package com.seldetia.solrbrowser.dataaccess.collection.enhancer;

import com.seldetia.solrbrowser.core.collection.impl.SHIListConfig;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * This enhancer removes all attributes of the listitem whose keys are not
 * part of the item schema of the configured list.
 *
 */
public class ListItemSchemaFilterEnhancer implements IListItemEnhancer {
    
    /**
     * The config must be set before enhance is called.
     */
    private SHIListConfig config;

    @Override
    public void enhance(SHIListItem item) {
        List<String> schema = config.getItemSchema();
        Map<String, String[]> attrs = item.getAttributes();
        // Keys are collected first and removed afterwards, so the map is never modified during
        // iteration.
        List<String> invalidKeys = attrs.keySet().stream().filter(key -> !schema.contains(key)).collect(Collectors.toList());
        for(String invalidKey:invalidKeys){
            attrs.remove(invalidKey);
        }
        
    }

    public SHIListConfig getConfig() {
        return config;
    }

    public void setConfig(SHIListConfig config) {
        this.config = config;
    }

}
