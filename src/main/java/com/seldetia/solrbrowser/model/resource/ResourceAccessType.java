package com.seldetia.solrbrowser.model.resource;

/**
 * access types for cited sources
 */
public enum ResourceAccessType {
    /**
     * Has no constants yet, so no value of this type can exist apart from null.
     */
    ;
}
