package com.seldetia.solrbrowser.control.tree.template;

/**
 * Returning null from handlePlaceholder signals the placeholder is not handled here, as the CSS
 * and Cargo handlers do for foreign prefixes.
 */
public interface IPlaceholderHandler<T> {

	/**
	 * Returns the replacement for a placeholder of the given item.
	 *
	 * @param placeholder
	 * @param item
	 */
	public String handlePlaceholder(final String placeholder, final T item);

	/**
	 * Set the attribute Provider to use in this placeholder handler.
	 *
	 * @param attributeProvider
	 */
	public void setAttributeProvider(final IAttributeProvider<T> attributeProvider);
}
