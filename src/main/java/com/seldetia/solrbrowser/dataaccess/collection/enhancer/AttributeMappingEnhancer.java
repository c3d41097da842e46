/*
 * Renames a list item's attribute keys using a key map read lazily from configuration under this
 * controller's property prefix. With the keep flag off, only attributes whose key is in the map
 * and whose value is not null survive, under their new names. With the flag on, every attribute
 * survives and unmapped keys keep their names. Values carry over unchanged, and the item's
 * attribute map is replaced by the new one.
 */
package com.seldetia.solrbrowser.dataaccess.collection.enhancer;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class AttributeMappingEnhancer extends Controller implements IListItemEnhancer {

    private Map<String, String> attributeMapping;
    private boolean keepNonMappedAttributes;

    @Override
    public void enhance(SHIListItem item) {
        // The mapping and flag load on first use. Because the check is on the map, a null map from
        // configuration is read again on the next call.
        if (attributeMapping == null) {
            init();
        }
        Predicate<Map.Entry<String, String[]>> filterPredicate = getFilter();
        Function<Map.Entry<String, String[]>, String> keyMapper = getKeyMapper();
       Function<Map.Entry<String, String[]>, String[]> valueMapper = getValueMapper();
       // Collectors.toMap throws when two entries map to the same new key. Examples: keys a and b
       // both mapped to c, or, with the flag on, a mapped to b while b is also present. It also
       // throws on a null value, which only the flag-off filter excludes.
       Map<String, String[]> collect = item.getAttributes().entrySet().stream().filter(filterPredicate).collect(Collectors.toMap(keyMapper, valueMapper));
       item.setAttributes(collect);
    }

    private Function<Map.Entry<String, String[]>, String> getKeyMapper() {
        if(keepNonMappedAttributes){
            return k -> attributeMapping.containsKey(k.getKey()) ? attributeMapping.get(k.getKey()):k.getKey();
        }
        // Only used with the flag off, where the filter has already dropped unmapped keys, so get
        // never returns null for a missing key here.
        return k -> attributeMapping.get(k.getKey());
    }

    private Function<Map.Entry<String, String[]>, String[]> getValueMapper() {
        return k -> k.getValue();
    }
    
    private Predicate<Map.Entry<String, String[]>> getFilter() {
        if( keepNonMappedAttributes){
            return a->true;
        }
        return a -> attributeMapping.keySet().contains(a.getKey()) && a.getValue()!=null;
    }


    private void init() {
        attributeMapping = getConfiguration().getStringMapEntry(propertyPrefix, PropertieEntry.LIST_ITEM_ATTRIBUTE_MAPPING);
        keepNonMappedAttributes = getConfiguration().getBooleanEntry(propertyPrefix, PropertieEntry.KEEP_NONMAPPED_ATTRIBUTES);
    }

}
