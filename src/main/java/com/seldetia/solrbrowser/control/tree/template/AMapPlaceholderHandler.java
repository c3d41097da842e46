package com.seldetia.solrbrowser.control.tree.template;

import java.util.Map;

/**
 * Implementation of the placeholder handler for Map attribute provider
 */
public abstract class AMapPlaceholderHandler implements IPlaceholderHandler<Map<String, String>> {

	/**
	 * Map handlers ignore any provider passed in; the map itself supplies values.
	 */
	@Override
	public void setAttributeProvider(final IAttributeProvider<Map<String, String>> attributeProvider) {
		// no attribute provider
	}
}
