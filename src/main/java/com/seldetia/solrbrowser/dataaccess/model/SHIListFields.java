package com.seldetia.solrbrowser.dataaccess.model;

/**
 * Field names which are used in the different list implementations.
 * These only have technical purposes.
 */
public final class SHIListFields {

    /**
     * Carrier-field attached to every item to keep the sort for a list.
     */
    public static final String SORT_COUNTER = "sortCounter";

    /**
     * Carrier field attached to every item to map a list entry to an item in Solr
     */
    public static final String DOC_ID = "docId";

}
