package com.seldetia.solrbrowser.core.collection;

import com.seldetia.solrbrowser.model.collection.SHIListItem;

/**
 * Generator-interface to create Ids as more complex Strings for items in a list. 
 */
public interface IListItemIdGenerator {
    
    /**
     * The id returned here is what the controller compares to detect whether an item is already in
     * the list, so equal items must get equal ids.
     */
    String generate(SHIListItem item);
}
