package com.seldetia.solrbrowser.wordpress.model;

/**
 * Implementations must return a non-null id, because WordpressContentBB calls equalsIgnoreCase on
 * it.
 */
public interface IWordpressContent {

    /**
     * @return the id of the wordpress content
     */
    public String getId();

    /**
     * @return the type of the wordpress content
     */
    public String getType();
}
