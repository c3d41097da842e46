/*
 * Picks a list item's template from the path stored in the item under the template_url key instead
 * of from configuration, and lets callers check whether a placeholder handler is already
 * registered.
 */
package com.seldetia.solrbrowser.control.tree.impl;

import com.seldetia.solrbrowser.control.tree.ATemplateHandler;
import com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.presenter.template.ListItemTemplateHandler;

public class PrintManagerTemplateHandler extends ListItemTemplateHandler {

	public static final String TEMPLATE_URL = "template_url";

	@Override
	protected Template getTemplate(final SHIListItem attributeMap) {
		String path = attributeMap.get(TEMPLATE_URL);
		return getTemplate( path);
	}

	public boolean containsPlaceholderHandler( final IPlaceholderHandler< SHIListItem> placeholderHandler) {
		// Matching uses equals, so a handler equal to a registered one counts as present.
		return this.placeholderHandler.stream().anyMatch( placeholderHandler::equals);
	}
}
