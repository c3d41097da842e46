package com.seldetia.solrbrowser.dataaccess.collection;

import com.seldetia.solrbrowser.core.collection.impl.SHIListConfig;
import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

/**
 * The configured implementation of IListFactory populates list items with data. 
 * When implementing and configuring this, the extended IListItemFactory gets
 * a possibility to publish data to IListItemFactory. This should NOT be used 
 * for schema independent data access.
 */
public interface IListItemFactoryAccess {
    /**
     * Builds the item for the current position using the given list config.
     */
    SHIListItem createCurrentItem(SHIListConfig config);
    /**
     * Tells the factory whether this source should produce an item.
     */
    boolean shouldCreate(); //maybe this should be generalized as load or create.
    /**
     * Names the item type that this access serves.
     */
    ListItemType getItemType();
}
