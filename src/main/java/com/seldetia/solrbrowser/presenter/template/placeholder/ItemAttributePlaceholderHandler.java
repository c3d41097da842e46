/*
 * Resolves a placeholder as an item attribute name through the inherited attribute provider; a
 * null or empty placeholder is returned unchanged without a lookup.
 */
package com.seldetia.solrbrowser.presenter.template.placeholder;

import com.seldetia.solrbrowser.control.tree.template.AListItemPlaceholderHandler;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

public class ItemAttributePlaceholderHandler extends AListItemPlaceholderHandler {

	@Override
	public String handlePlaceholder(String placeholder, SHIListItem node) {
		if (placeholder != null && !placeholder.isEmpty()) {
			return this.attributeProvider.getAttributeValue(placeholder, node);
		} else {
			return placeholder;
		}
	}

}
