/*
 * Copies the value returned by the inherited getParam("title") onto the item's attributes as a
 * one-element array. A blank or null value leaves the item unchanged, and a non-blank one replaces
 * any earlier "title".
 */
package com.seldetia.solrbrowser.dataaccess.collection.enhancer;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ParamDataEnhancer extends Controller implements IListItemEnhancer {

	@Override
	public void enhance(SHIListItem item) {
		var keys=List.of("title");
		keys.forEach(key->{
			var value=getParam(key);
			if(StringUtils.isNotBlank(value)) {
				item.getAttributes().put(key,new String[] {value});
			}	
		});
	}

}
