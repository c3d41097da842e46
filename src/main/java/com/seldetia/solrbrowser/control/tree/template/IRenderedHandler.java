package com.seldetia.solrbrowser.control.tree.template;

import com.seldetia.solrbrowser.control.tree.ATemplateHandler;

/**
 * Interface for a typed RenderedHandler
 */
public interface IRenderedHandler<T> {
	/**
	 * Handles the rendered tags of the template for the given item.
	 *
	 * @param template
	 * @param item
	 */
	public String handleRenderedTags(ATemplateHandler.Template template, final T item);

	/**
	 * Set the attribute Provider to use in this rendered Handler.
	 *
	 * @param attributeProvider
	 */
	public void setAttributeProvider(final IAttributeProvider<T> attributeProvider);
}
