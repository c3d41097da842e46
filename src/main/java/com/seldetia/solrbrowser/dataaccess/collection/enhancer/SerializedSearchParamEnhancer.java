/*
 * Converts the model facade's current parameters through SaveSearchUtil.buildAttributesJSONString,
 * using the LIST_ITEM_SCHEMA property and the model configuration. It stores the resulting array
 * under the item's "search" attribute.
 */
package com.seldetia.solrbrowser.dataaccess.collection.enhancer;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.util.entry.ConfigEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.util.impl.SaveSearchUtil;

import java.util.Map;

public class SerializedSearchParamEnhancer extends Controller implements IListItemEnhancer {

	@Override
	public void enhance(SHIListItem item) {
		Map<String, String[]> params = getModelFacade().getCurrentParams();
		String[] saveSearchValue = SaveSearchUtil.getInstance()
				.buildAttributesJSONString(params,
						getProperty(PropertieEntry.LIST_ITEM_SCHEMA), getModelFacade().getConfiguration());
		// An empty result leaves the item untouched, so no empty "search" entry is written and any
		// earlier one is kept.
		if (saveSearchValue.length > 0) {
			Map<String, String[]> attrs = item.getAttributes();
			attrs.put("search", saveSearchValue);
		}
	}
}
