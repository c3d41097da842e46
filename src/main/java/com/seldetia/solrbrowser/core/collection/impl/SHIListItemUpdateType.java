package com.seldetia.solrbrowser.core.collection.impl;

/**
 * Enum for the type of update to perform, when an item is updated.
 */
public enum SHIListItemUpdateType {
    /**
     * The update type stored for each field change in SHIListItemUpdate.
     */
    SET, REMOVE;
}
