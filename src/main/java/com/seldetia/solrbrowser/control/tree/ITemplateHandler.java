package com.seldetia.solrbrowser.control.tree;

/**
 * ITemplateHandler is the interface for all the TemplateHandler.
 *
 * @param <T> the type of the attributes needed for a template
 */
public interface ITemplateHandler<T> {

    /**
     * Get the entry from the template, with all the placeholders replaced.
     *
     * @param attributes - the attributes needed for this template.
     * @return the entry, nicely prepared for an in-game.
     */
    String getEntry(T attributes);
}
