package com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl;

import com.seldetia.solrbrowser.control.resource.ResourceController3;
import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

/**
 * Inserts a DDB document into the current reading area.
 * Implements Placeholder "DDB"
 */
public class DDBPlaceholderHandler implements IPlaceholderHandler<SHIListItem> {

	private static final String DDB_PLACEHOLDER = "DDB";
	private ResourceController3 resourceController;

	@Override
	public String handlePlaceholder(final String placeholder, final SHIListItem node) {
		String result = null;

		// Only "DDB", in any case, is handled; anything else returns null.
		switch (placeholder.toUpperCase()) {
			case DDB_PLACEHOLDER:
				result = handleDDB(node);
				break;
		}
		return result;
	}

	/**
	 * Loads the document referenced by the item's "src" attribute.
	 */
	private String handleDDB(final SHIListItem node) {

		// The "src" value of the item names the document; resourceController must be injected
		// before this runs.
		final ResourceControllerData resourceData = ResourceControllerData.generateResourceData(node.get("src"), null, true, false);
		return resourceController.getDocumentString(resourceData);

	}

	@Override
	public void setAttributeProvider(final IAttributeProvider<SHIListItem> attributeProvider) {
		// attribute provider not used
	}

	/**
	 * Returns the resource controller used to load the DDB document.
	 */
	public ResourceController3 getResourceController() {
		return resourceController;
	}

	/**
	 * Injects the resource controller used to load the DDB document.
	 * @param resourceController
	 */
	public void setResourceController(final ResourceController3 resourceController) {
		this.resourceController = resourceController;
	}
}
