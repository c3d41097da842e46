package com.seldetia.solrbrowser.control.tree.template;

import com.seldetia.solrbrowser.model.collection.SHIListItem;

/**
 * Placeholder handler base for list items
 */
public abstract class AListItemPlaceholderHandler implements IPlaceholderHandler<SHIListItem> {

	protected IAttributeProvider<SHIListItem> attributeProvider;

	@Override
	public void setAttributeProvider(final IAttributeProvider<SHIListItem> attributeProvider) {
		this.attributeProvider = attributeProvider;
	}

	/**
	 * Return the array of attribute values associated with the node specified.
	 *
	 * @param node
	 * @param placeholderName
	 */
	protected String[] getAttributeValues(final SHIListItem node, final String placeholderName) {
		// A set provider takes over all lookups; the node's own values are read only without one.
		if (attributeProvider != null) {
			return attributeProvider.getAttributeValues(placeholderName, node);
		}
		return node.getAttributeValues(placeholderName);
	}
}
