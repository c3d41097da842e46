package com.seldetia.solrbrowser.dataaccess.collection.enhancer;

import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.dynamic.provider.IDynamicValueProvider;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes one computed value per item into a configured attribute, asking the injected dynamic
 * value provider with the item's docId entry.
 */
public class DynamicMetaEnhancer implements IListItemEnhancer{

	private String fieldName;
	private IDynamicValueProvider valueProvider;
	
	@Override
	public void enhance(SHIListItem item) {
		// String.valueOf turns a null result into "null", which is not blank and so is stored.
		// Only an empty or whitespace-only string skips the write, which leaves any existing
		// attribute as it is.
		String metaValue = String.valueOf(valueProvider.getDynamicValue(item.get("docId")));
		if(StringUtils.isNotBlank(metaValue)) {
			item.getAttributes().put(fieldName, new String[] {metaValue});
		}
	}

    public void setMetaValueProvider(IDynamicValueProvider valueProvider) {
        this.valueProvider = valueProvider;
    }

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldname) {
        this.fieldName = fieldname;
    }

}
