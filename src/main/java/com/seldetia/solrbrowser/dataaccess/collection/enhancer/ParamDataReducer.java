/*
 * Prunes an item's attributes so that only keys found in the list config's param data map survive.
 */
package com.seldetia.solrbrowser.dataaccess.collection.enhancer;

import com.seldetia.solrbrowser.core.collection.impl.SHIListConfig;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParamDataReducer implements IListItemEnhancer {
	
	private SHIListConfig listConfig;

	@Override
	public void enhance(SHIListItem item) {
		// listConfig must be set before enhance runs. An empty param data map removes every
		// attribute.
		var searchParams=getListConfig().getParamDataMap().keySet();
		Map<String,String[]> attrs=item.getAttributes();
		// Keys are collected first and removed in a second loop, because changing the map while
		// iterating its key set can throw ConcurrentModificationException.
		List<String> toRemove=new ArrayList<String>();
		for(var it=attrs.keySet().iterator();it.hasNext();) {
			var key=it.next();
			if(!searchParams.contains(key)) {
				toRemove.add(key);
			}
		}
		for(var key:toRemove) {
			attrs.remove(key);
		}
		// Hands the same, already pruned map back to the item.
		item.setAttributes(attrs);
	}

	public SHIListConfig getListConfig() {
		return listConfig;
	}

	public void setListConfig(SHIListConfig listConfig) {
		this.listConfig = listConfig;
	}

}
