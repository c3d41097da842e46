package com.seldetia.solrbrowser.dataaccess.collection;

import com.seldetia.solrbrowser.model.collection.SHIListItem;

/**
 * The configured implementation of IListFactory populates uninitialized list items 
 * partly with data. An implementation can additionally use IListItemFactoryAccess to publish metas/data and write specialised data to the item.
 *
 */
public interface IListItemEnhancer {
    /**
     * Mutates the item in place. Enhancers may add, rename or remove attributes.
     */
    void enhance(SHIListItem item);
}
