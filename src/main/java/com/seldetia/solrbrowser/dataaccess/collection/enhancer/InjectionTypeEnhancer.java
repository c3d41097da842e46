/*
 * Retypes an item to the injected type, rewriting its id and notesType attribute the same way the
 * field mapping enhancer does.
 */
package com.seldetia.solrbrowser.dataaccess.collection.enhancer;

import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

public class InjectionTypeEnhancer implements IListItemEnhancer {
	
	private String type;


    @Override
    public void enhance(SHIListItem item) {
        // Every occurrence of the current type name in the id is replaced, not just a prefix, so
        // an id that repeats the type text changes in each place.
        item.setId(item.getId().replace(item.getType().get(), this.type));
        item.getAttributes().put("notesType", new String[] {this.type});
        
    }

	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}

}
