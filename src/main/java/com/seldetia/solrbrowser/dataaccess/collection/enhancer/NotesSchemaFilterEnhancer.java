/*
 * Filters list items against a notes field list read from the injected configuration provider
 * under an empty prefix. The list is read again on every call, so a configuration change applies
 * from the next item on.
 */
package com.seldetia.solrbrowser.dataaccess.collection.enhancer;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * This enhancer removes all attributes of the listitem whose keys are not
 * in the configured notes field list.
 *
 */
public class NotesSchemaFilterEnhancer implements IListItemEnhancer {
    
    /**
     * Must be set before enhance is first called.
     */
    private IConfigurationServiceProvider config;

    @Override
    public void enhance(SHIListItem item) {
        List<String> notesFields = config.getListEntry("", PropertieEntry.NOTES_FIELD_LIST);
        Map<String, String[]> attrs = item.getAttributes();
        // Keys are collected first and removed afterwards, because removing from a standard map
        // while streaming its key set throws ConcurrentModificationException.
        List<String> invalidKeys = attrs.keySet().stream().filter(key -> !notesFields.contains(key)).collect(Collectors.toList());
        for(String invalidKey:invalidKeys){
            attrs.remove(invalidKey);
        }
        
    }

    public IConfigurationServiceProvider getConfig() {
        return config;
    }

    public void setConfig(IConfigurationServiceProvider config) {
        this.config = config;
    }

}
