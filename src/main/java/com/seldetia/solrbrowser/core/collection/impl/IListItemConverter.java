package com.seldetia.solrbrowser.core.collection.impl;

import com.seldetia.solrbrowser.model.collection.SHIListItem;

/**
 * Converts an object to a list item.
 */
public interface IListItemConverter<T> {
    /**
     * Produces the list item for one piece of source data; the item's id decides duplicate
     * detection when it is added.
     */
    SHIListItem convertItem(T nodeData);
    
}
