package com.seldetia.solrbrowser.view.collection;

/**
 * Marks a backing bean as a preconfigured list.
 *
 */
public @interface PreConfiguredList {
    /**
     * This optional parameter describes the list
     *
     * @return the description for the list
     */
    public String description() default "";
}
