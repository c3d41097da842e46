/*
 * Resolves placeholders that describe an item's place and data in a list by asking the configured
 * SHIListController, so listController must be set before any placeholder is handled. Unknown
 * names yield null.
 */
package com.seldetia.solrbrowser.presenter.template.placeholder;

import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler;
import com.seldetia.solrbrowser.core.collection.impl.SHIListController;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.util.impl.StreamUtil;

public class ListControllerPlaceholderHandler implements IPlaceholderHandler<SHIListItem> {

	private SHIListController listController;

	@Override
	public String handlePlaceholder(String placeholder, SHIListItem item) {
		switch (placeholder) {
		case "INDEX_OF":
			// Indices are shown 1-based: an index of 0 from the controller renders as "1".
			return String.valueOf(listController.indexOf(item) + 1);
		case "ABS_INDEX_OF":
			// Adding 1L makes the sum long arithmetic before it is turned into text.
			return String.valueOf(listController.absoluteIndex(item) + 1L);
		case "DISPLAY_CONTENT":
			return listController.getDisplayContent(item);
		case "PARAM_DATA":
			// The item's parameter data map is flattened into one string by
			// StreamUtil.concatMapEntries.
			return StreamUtil.concatMapEntries(listController.getParamData(item));
		default:
			return null;
		}
	}

	@Override
	public void setAttributeProvider(IAttributeProvider<SHIListItem> attributeProvider) {
		// Values come from the list controller; no attribute provider is used.
	}

	public SHIListController getListController() {
		return listController;
	}

	public void setListController(SHIListController listController) {
		this.listController = listController;
	}
}
